/*
 * newCommand clears the argument list and puts the ffmpeg binary path first. Each builder method
 * appends its flag and value in call order, and run appends the output path last and passes the
 * array to FFmpeg.execute. Call newCommand before each command, because run leaves the list
 * filled.
 */
package com.rennodex.ui.ffmpeg;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one ffmpeg command line step by step and runs it through FFmpeg.
 */
public class Processor {

    private final FFmpeg ffmpeg;
    private final List<String> command = new ArrayList<>();

    public Processor(Context context) {
        ffmpeg = new FFmpeg();
    }

    public Processor newCommand() {
        command.clear();
        command.add(ffmpeg.getFfmpegPath());
        return this;
    }

    public Processor addInputPath(String path) {
        return add("-i", path);
    }

    public Processor setFilterComplex(String filter) {
        return add("-filter_complex", filter);
    }

    public Processor setBitrate(String bitrate) {
        return add("-b:v", bitrate);
    }

    public Processor setFrameRate(String frameRate) {
        return add("-r", frameRate);
    }

    public Processor useDefaultEncoder() {
        return add("-c:v", "mpeg4");
    }

    public Processor overwriteOutput() {
        return add("-y");
    }

    /**
     * Returns ffmpeg's exit code, 0 when outPath was written.
     */
    public int run(String outPath) {
        command.add(outPath);
        return ffmpeg.execute(command.toArray(new String[command.size()]));
    }

    /**
     * Each argument becomes its own array element, so values need no quoting.
     */
    private Processor add(String... args) {
        for (String arg : args) {
            command.add(arg);
        }
        return this;
    }
}
