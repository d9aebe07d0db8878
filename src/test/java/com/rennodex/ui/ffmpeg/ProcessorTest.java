package com.rennodex.ui.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.rennodex.AppCase;

import org.junit.Test;

import java.io.File;

/** The bundled ffmpeg as the app installs it: its exit code tells a failed render. */
public class ProcessorTest extends AppCase {

    @Test
    public void renderOfMissingClipFailsWithNoOutput() throws Exception {
        File out = new File(app.getCacheDir(), "out.mp4");
        int code = new Processor(app).newCommand().addInputPath(new File(app.getCacheDir(), "missing.mp4").getPath())
                .useDefaultEncoder().overwriteOutput().run(out.getPath());
        assertNotEquals(0, code);
        assertFalse(out.exists());
        assertEquals(-1, new FFmpeg().execute(new String[] {new File(app.getCacheDir(), "no-such-binary").getPath()}));
    }
}
