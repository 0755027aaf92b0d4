/*
 * Runs ChainRunner steps one at a time in first-in, first-out order. Each step gets the chain and
 * must call runNext when finished. running stays true until runNext finds the queue empty. A step
 * that never calls runNext leaves the chain marked busy, so later runIfIdle calls do nothing.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RunnerChain {
    private List<ChainRunner> runners;
    private boolean running;
    public RunnerChain() {
        this.runners = new ArrayList<ChainRunner>();
        this.running = false;
    }

    /**
     * The duplicate check sees only queued steps. A step that is currently running has already
     * been removed from the list.
     */
    public void enqueue(ChainRunner target, boolean ignoreIfDuplicated) {
        if(ignoreIfDuplicated && containsId(target.getId()))
            return;

        this.runners.add(target);
    }
    public boolean containsId(int id) {
        for (ChainRunner c : this.runners)
            if(c.getId()==id)
                return true;

        return false;
    }

    public void runIfIdle() {
        if(this.running)
            return;

        runNext();
    }

    public void runNext() {
        ChainRunner runner=pollRunner();
        if(runner!=null) {
            this.running=true;
            runner.run(this);
        }
    }

    protected ChainRunner pollRunner() {
        if(this.runners.size()==0) {
            this.running=false;
            Log.d("Chain", "runners are empty");
            return null;
        }

        return this.runners.remove(0);
    }
}
