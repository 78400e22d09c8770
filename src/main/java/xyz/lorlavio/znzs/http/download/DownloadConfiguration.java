/*
 * Holds the settings DownloadManager reads for each download: the folder files are written to, the
 * executor that runs every task, and the priority set on the running thread. It is built only
 * through Builder, whose unset options fall back to the app cache folder and a fixed pool of
 * threadPoolCoreSize threads.
 */
package xyz.lorlavio.znzs.http.download;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where downloads are kept and which threads fetch them.
 */
public class DownloadConfiguration {
    final File cacheDir;
    final ExecutorService taskExecutor;
    /**
     * DownloadManager sets this on the pool thread at the start of each task; Thread.setPriority
     * throws for values outside 1 to 10.
     */
    final int threadPriority;

    private DownloadConfiguration(Builder builder) {
        // With no folder given, the context's cache folder is used, so the context must not be
        // null in that case.
        cacheDir = builder.cacheDir != null ? builder.cacheDir : builder.context.getCacheDir();
        // The default pool is made only when no executor was given, and its size is read at build
        // time, so setThreadPoolCoreSize must be called before build; a size of zero or less makes
        // newFixedThreadPool throw.
        taskExecutor = builder.taskExecutor != null ? builder.taskExecutor : Executors.newFixedThreadPool(builder.threadPoolCoreSize);
        threadPriority = builder.threadPriority;
    }

    public static class Builder {
        private final Context context;
        private File cacheDir;
        private ExecutorService taskExecutor;
        private int threadPriority = Thread.NORM_PRIORITY;
        private int threadPoolCoreSize = 3;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setTaskExecutor(ExecutorService taskExecutor) {
            this.taskExecutor = taskExecutor;
            return this;
        }

        public Builder setThreadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        /**
         * The size of the pool made when no task executor is given.
         */
        public Builder setThreadPoolCoreSize(int threadPoolCoreSize) {
            this.threadPoolCoreSize = threadPoolCoreSize;
            return this;
        }

        public DownloadConfiguration build() {
            return new DownloadConfiguration(this);
        }
    }
}
