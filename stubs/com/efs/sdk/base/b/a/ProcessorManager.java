// Stand-in for the efs SDK (app statistics, not served by any registry): the chain of log processors, in the order added.
package com.efs.sdk.base.b.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessorManager {
    public final List<LogProcessor> processors = new CopyOnWriteArrayList<>();

    public void addProcessor(LogProcessor processor) {
        if (processor != null && !processors.contains(processor)) {
            processors.add(processor);
        }
    }

    public static class ProcessorManagerHolder {
        private static final ProcessorManager INSTANCE = new ProcessorManager();

        public static ProcessorManager getInstance() {
            return INSTANCE;
        }
    }
}
