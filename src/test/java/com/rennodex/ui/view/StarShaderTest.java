package com.rennodex.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.rennodex.AppCase;
import com.rennodex.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * GL has no renderer here, so the star field's shaders are checked the way a GPU driver
 * would compile them: as GLSL ES 1.00 by glslangValidator, with the names the view sets.
 */
public class StarShaderTest extends AppCase {

    private String compile(int raw, String stage) throws Exception {
        Resources resources = app.getResources();
        String code = new String(resources.openRawResource(raw).readAllBytes());
        File file = File.createTempFile("star", "." + stage);
        Files.write(file.toPath(), code.getBytes());
        Process glslang = new ProcessBuilder("glslangValidator", file.getPath()).redirectErrorStream(true).start();
        String out = new String(glslang.getInputStream().readAllBytes());
        assertEquals(out, 0, glslang.waitFor());
        return code;
    }

    @Test
    public void shadersCompileWithTheNamesTheViewSets() throws Exception {
        String vertex = compile(R.raw.star_vertex_shader, "vert");
        compile(R.raw.star_fragment_shader, "frag");
        for (String name : new String[] {"uModelViewProjectionM", "uSize", "uPosition", "aPosition"}) {
            assertTrue(name, vertex.contains(name));
        }
        assertTrue(app.getString(R.string.no_shader_compiler).length() > 0);
    }
}
