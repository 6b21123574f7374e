/*
 * Around-advice closure: when run, it casts its stored state back to the fragment and the join
 * point and calls ChatAddFragment.clickAVChatBody with them.
 */
package com.branoro.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChatAddFragment$AjcClosure3 extends AroundClosure {
    public ChatAddFragment$AjcClosure3(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChatAddFragment.clickAVChatBody((ChatAddFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
