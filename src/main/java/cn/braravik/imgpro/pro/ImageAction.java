/*
 * Saves an uploaded image into a directory of the web application and answers with its path.
 * imgLtr resolves imgPath inside the servlet context, reads entry number order of the imgData JSON
 * array and picks a file name. It hands the request body stream to Base64ToImages.blobtoImage and
 * may send back the escaped imgPath plus the returned string through ajax.
 */
package cn.braravik.imgpro.pro;

import cn.braravik.common.web.action.BaseAction;
import cn.braravik.imgpro.common.Base64ToImages;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.util.HtmlUtils;

/**
 * 描述：后台保存图片
 **/
@Controller
@RequestMapping("/image")
public class ImageAction extends BaseAction {

    @RequestMapping("/imgLtr")
    public void imgLtr(Model model, String order, String imgData, String imgPath,String code,HttpServletRequest request, HttpServletResponse response) throws IOException {
        String realPath = request.getSession().getServletContext().getRealPath(imgPath);//获取根路径
        String rootPath = request.getSession().getServletContext().getRealPath("/");
        // If either real path is null, this check is skipped. Otherwise an imgPath that resolves
        // above the context root, such as "/../x", is rejected.
        if (realPath != null && rootPath != null && !isInside(new File(rootPath), new File(realPath))) {
            throw new IOException("Invalid image path: " + imgPath);
        }
        //将json格式字符串转换为json对象
        JSONObject jsonObject= JSONObject.fromObject(imgData);
        JSONArray imgDataArray = jsonObject.getJSONArray("imgData");//只获取 imgData
        // order must parse as an int within the array bounds. Otherwise the parse or lookup
        // exception propagates.
        JSONObject nobj=(JSONObject)imgDataArray.get(Integer.parseInt(order));//获取json数组前台传回order的一项
        String imgstr="";

        if("".equals(nobj.get("height"))||"uuid".equals(code)){//height为空或者标识为 "uuid" 时用uuid作为文件名

            String uuid = UUID.randomUUID().toString().replaceAll("-", "");// uuid文件名
            imgstr= Base64ToImages.blobtoImage(realPath,uuid+".jpeg",request.getInputStream());
        }else{//其余情况用imagename作为文件名
            String fileName = nobj.get("imagename")+".jpeg";
            // An imagename like "../a" resolves outside realPath and is rejected.
            if (realPath != null && !isInside(new File(realPath), new File(realPath, fileName))) {
                throw new IOException("Invalid image name: " + fileName);
            }
            imgstr = Base64ToImages.blobtoImage(realPath,fileName,request.getInputStream());
        }
        // Entries whose imagename contains "_" are saved but get no response body.
        if(!nobj.get("imagename").toString().contains("_")){

            ajax(HtmlUtils.htmlEscape(imgPath+imgstr),response );//返回图片路径
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The appended separator keeps "/app2" from
     * counting as inside base "/app".
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    public static void ajax(String msg, HttpServletResponse response) {
        // Headers and charset are set before getWriter so the writer encodes UTF-8.
        response.setHeader("Content-type", "text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        try {
            response.getWriter().print(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
