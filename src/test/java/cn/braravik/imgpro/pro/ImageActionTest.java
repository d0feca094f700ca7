/*
 * Drives the image upload endpoint through MockMvc built on the loaded web context, posting a
 * fixed body with form parameters and checking the returned path string. Files land under
 * target/webapp, so the first test reads one back from there.
 */
package cn.braravik.imgpro.pro;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 描述：后台保存图片的测试
 **/
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("target/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/imgpro-servlet.xml")
public class ImageActionTest {

    /**
     * Fixed request body whose exact bytes must reappear in the saved file.
     */
    private static final byte[] IMAGE = {-1, -40, 0, 13, 10};

    @Autowired
    private WebApplicationContext context;

    private String upload(String imagename, String height, String code) throws Exception {
        // The first array entry stays empty; name and height go into the second.
        String imgData = "{imgData:[{},{imagename:'" + imagename + "',height:'" + height + "'}]}";
        return MockMvcBuilders.webAppContextSetup(context).build().perform(post("/image/imgLtr").param("order", "1")
                .param("imgData", imgData).param("imgPath", "/upload/").param("code", code).content(IMAGE)).andReturn().getResponse().getContentAsString();
    }

    @Test
    public void savesTheBodyUnderTheImagename() throws Exception {
        // Expected path is imgPath, then the name, then .jpeg, e.g. cat gives /upload/cat.jpeg.
        assertEquals("/upload/cat.jpeg", upload("cat", "10", ""));
        assertArrayEquals(IMAGE, Files.readAllBytes(Paths.get("target/webapp/upload/cat.jpeg")));
        // Angle brackets in the name come back HTML-escaped in the returned path.
        assertEquals("/upload/&lt;b&gt;.jpeg", upload("<b>", "10", ""));
    }

    @Test
    public void namesByUuidAndAnswersNothingForUnderscore() throws Exception {
        // An empty height, or code uuid, switches naming to 32 lowercase hex characters.
        assertTrue(upload("cat", "", "").matches("/upload/[0-9a-f]{32}\\.jpeg"));
        assertTrue(upload("cat", "10", "uuid").matches("/upload/[0-9a-f]{32}\\.jpeg"));
        // A name containing an underscore yields an empty response.
        assertEquals("", upload("cat_1", "10", ""));
    }

    @Test(expected = IOException.class)
    public void refusesANameOutsideTheFolder() throws Exception {
        // A name climbing out of the upload folder must raise IOException.
        upload("../../x", "10", "");
    }
}
