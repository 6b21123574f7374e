/*
 * ORMLite row recording a module identifier with a long time; the database assigns the integer id
 * on insert.
 */
package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用的打开记录。
 */
@DatabaseTable(tableName = "ModuleHistoryTable")
public class ModuleHistoryInfo {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String identifier;
    @DatabaseField
    private long time;
}
