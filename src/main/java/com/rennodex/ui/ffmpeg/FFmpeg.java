/*
 * Puts a bundled ffmpeg executable into the app's cache directory and hands commands to a
 * ProcessExecutor. install must run before any FFmpeg is constructed. It copies the raw resource
 * to cache/bin/ffmpeg once and marks it executable. It also sets the static path and the installed
 * flag that the constructor checks. execute wraps the command in a ProcessBuilder and registers
 * this object as the executor's listener, whose callbacks in this class are empty.
 */
package com.rennodex.ui.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.rennodex.R;
import com.rennodex.ui.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FFmpeg implements ProcessExecutor.ProcessListener {
    /**
     * Absolute path of the binary, shared by all instances. install sets it both after a copy and
     * when the file already exists. It stays null until install succeeds.
     */
    private static String ffmpegPath;

    /**
     * install ffmpeg before use it
     */
    public static void install(Context context){
        String path = context.getCacheDir().getAbsolutePath() + "/bin";
        File bin = new File(path);
        if (!bin.exists()){
            bin.mkdir();
        }
        File ffmpeg = new File(path, "ffmpeg");
        // An existing file is reused as it is, so a binary left from an earlier run is not copied
        // again.
        if (!ffmpeg.exists()){
            try{
                // The file is created before the copy. If either step throws an IOException, the
                // catch deletes the partial file.
                ffmpeg.createNewFile();
                // copy the bundled ffmpeg binary resource into the file
                Util.copyRawToFile(context, R.raw.ffmpeg, ffmpeg);
                ffmpegPath = ffmpeg.getAbsolutePath();
                ffmpeg.setExecutable(true);
            }catch (IOException e){
                Log.e("FFmpeg", "create file filed!", e);
                // Left uninstalled, so the next install copies again.
                ffmpeg.delete();
                return;
            }
        }else {
            ffmpegPath = ffmpeg.getAbsolutePath();
        }
        // Reached only after a successful copy or when the file already existed. The constructor
        // depends on this flag.
        installed = true;
    }

    public String getFfmpegPath() {
        return ffmpegPath;
    }

    private static boolean installed = false;

    /**
     * Throws unless install has completed, so any instance that exists was created after
     * ffmpegPath was set.
     */
    public FFmpeg() {
        if (!installed)
            throw new RuntimeException("ffmpeg dosen't install,please check!");
    }

    public int execute(String[] command) {
        ProcessExecutor executor = new ProcessExecutor(new ProcessBuilder(command));
        executor.setListener(this);
        // The exit code comes straight from the executor once the listener is set. The listener
        // methods below are empty, so no output is read here.
        return executor.getExitCode();
    }

    @Override
    public void onExit(int code) {

    }

    @Override
    public void readStdout(InputStream stdout) {

    }

    @Override
    public void readStderr(InputStream stderr) {

    }
}
