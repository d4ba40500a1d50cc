// Stand-in for the Foxit PDF SDK (com.foxit.sdk.common), which no registry serves: only the members
// the project calls. A step-wise task; this one does its whole work on the first resume().
package com.foxit.sdk.common;

import java.util.concurrent.Callable;

public class Progressive {
    public static final int e_Error = 0;
    public static final int e_ToBeContinued = 1;
    public static final int e_Finished = 2;

    private final Callable<Boolean> work;
    private int state = e_ToBeContinued;

    public Progressive(Callable<Boolean> work) {
        this.work = work;
    }

    public int resume() {
        if (state == e_ToBeContinued) {
            try {
                state = work.call() ? e_Finished : e_Error;
            } catch (Exception e) {
                state = e_Error;
            }
        }
        return state;
    }

    public void delete() {
    }
}
