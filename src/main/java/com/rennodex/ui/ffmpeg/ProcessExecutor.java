package com.rennodex.ui.ffmpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one process to its end, handing its output streams to the listener; whatever the listener
 * leaves unread is drained so the process never blocks on a full pipe.
 */
public class ProcessExecutor {

    public interface ProcessListener {
        void onExit(int code);

        void readStdout(InputStream stdout);

        void readStderr(InputStream stderr);
    }

    private final ProcessBuilder builder;
    private ProcessListener listener;

    public ProcessExecutor(ProcessBuilder builder) {
        this.builder = builder;
    }

    public void setListener(ProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the process and waits for it; -1 when it could not be started or was interrupted.
     */
    public int getExitCode() {
        int code;
        try {
            final Process process = builder.start();
            Thread err = new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.readStderr(process.getErrorStream());
                    drain(process.getErrorStream());
                }
            });
            err.start();
            listener.readStdout(process.getInputStream());
            drain(process.getInputStream());
            code = process.waitFor();
            err.join();
        } catch (IOException | InterruptedException e) {
            code = -1;
        }
        listener.onExit(code);
        return code;
    }

    private static void drain(InputStream in) {
        byte[] buffer = new byte[4096];
        try {
            while (in.read(buffer) != -1) {
            }
        } catch (IOException e) {
            // the stream closed with the process
        }
    }
}
