/*
 * Builder-style argument for the task-management web module. The space id is fixed at
 * construction, and the action is chosen by calling newTask() or newShare(), each of which returns
 * this so calls can be chained.
 */
package com.branoro.model;

/**
 * 交给任务管理网页模块的参数：在哪个任务管理空间（taskmngId）做什么（新建任务或新建分享）。
 */
public class TeamMngExtra {
    public static final String ACTION_NEW_TASK = "newTask";
    public static final String ACTION_NEW_SHARE = "newShare";

    private final String taskmngId;
    /**
     * Stays null until one of the action methods is called. If both are called, the later call
     * wins.
     */
    private String action;

    public TeamMngExtra(String taskmngId) {
        this.taskmngId = taskmngId;
    }

    public TeamMngExtra newTask() {
        action = ACTION_NEW_TASK;
        return this;
    }

    public TeamMngExtra newShare() {
        action = ACTION_NEW_SHARE;
        return this;
    }

    public String getTaskmngId() {
        return taskmngId;
    }

    public String getAction() {
        return action;
    }
}
