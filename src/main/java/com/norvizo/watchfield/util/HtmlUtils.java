package com.norvizo.watchfield.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 清洗html用
 * */
public class HtmlUtils {
    /**
     * 去除html
     */
    public static String stripHtml(String htmlStr){
        Matcher m_script;
        //过滤script标签
        Pattern p_script = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE);
        m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签
        //过滤style标签
        Pattern p_style = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); // 过滤style标签

        Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); // 过滤html标签

        Pattern p_enter = Pattern.compile("\\s*|\t|\r|\n", Pattern.CASE_INSENSITIVE);
        Matcher m_enter = p_enter.matcher(htmlStr);
        htmlStr = m_enter.replaceAll(""); // 过滤回车

        // 过滤html实体
        Pattern p2 = Pattern.compile("&(lt|gt|nbsp|amp);", Pattern.CASE_INSENSITIVE);
        Matcher m2 = p2.matcher(htmlStr);
        htmlStr=m2.replaceAll("");
        return htmlStr.trim(); //返回文本字符串
    }

    public static String cleanText(String text){
        if (FormatUtil.isBlank(text)){
            return "请点击查看详情";
        }
        Pattern p_enter = Pattern.compile("\\s*|\t|\r|\n", Pattern.CASE_INSENSITIVE);
        Matcher m_enter = p_enter.matcher(text);
        String cleanTxt = m_enter.replaceAll(""); // 过滤回车

        // 过滤html实体
        Pattern p2 = Pattern.compile("&(lt|gt|nbsp|amp);", Pattern.CASE_INSENSITIVE);
        Matcher m2 = p2.matcher(cleanTxt);
        cleanTxt = m2.replaceAll("");
        return cleanTxt.trim(); //返回文本字符串
    }

}
