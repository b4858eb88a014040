/*
 * Static, process-wide endpoints and session helpers: fixed service addresses, a mutable userID,
 * and two readers of the stored account file. getUserID and getUserName both open
 * xmlparser_accounts.xml in the app's files directory, parse it with
 * PullBuildXMLService.getPersons and look only at the first Person. They return a value only when
 * that person's type is 1. getUserID also stamps the current time into latest and rewrites the
 * file, while getUserName builds the stamp without saving it.
 */
package com.lanrivia.track.model;

import com.lanrivia.track.RygkApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Data {

    public static String url = "https://service.tracker.example/QbhsService.asmx";
    public static String version_path = "http://www.tracker.example/get_version.json";
    public static String apk_path = "http://www.tracker.example/qbhs.apk";
    public static String url_update_avatar = "http://face.tracker.example/Handler/PicUpload.ashx";
    public static String url_detecter_avatar_new = "http://face.tracker.example/Handler/AvatarUploadNew.ashx";
    public static String url_detecter_avatar = "http://face.tracker.example/Handler/AvatarUpload.ashx";
    public static String url_validate_avatar = "http://face.tracker.example/Handler/ProPicUpload.ashx";

    /**
     * Cached id touched only by getID/setID; getUserID reads the file instead and never updates
     * this field.
     */
    public static int userID = 0;

    public static String getUrl() {
        return url;
    }

    public static String getUrlAvatarUpload() {
        return url_update_avatar;
    }

    public static String getUrlDetecterAvatarUpload() {
        return url_detecter_avatar_new;
    }

    public static String getUrlAvatarValidate() {
        return url_validate_avatar;
    }

    /**
     * Changes the address returned by every later getUrl call, for the whole process.
     */
    public static void setUrl(String url) {
        Data.url = url;
    }

    public static int getID() {
        return userID;
    }

    public static void setID(int id) {
        userID = id;
    }

    public static int getUserID() {
        // Needs RygkApplication.context to be set before the first call, since the path is built
        // from its files directory.
        File newxmlfile = new File(RygkApplication.context.getFilesDir(), "xmlparser_accounts.xml");
        // Stays 0 when the file is missing or unreadable, when the list is empty (get(0) throws
        // and the catch swallows it), or when the first person's type is not 1.
        int id = 0;
        if (newxmlfile.exists()) {
            InputStream inputStream;
            try {
                inputStream = new FileInputStream(newxmlfile);
                List<Person> persons;// 动态生成一个放置Persons的集合
                try {
                    persons = PullBuildXMLService.getPersons(inputStream);// 获取Persons对象数据的集合
                    inputStream.close();
                    // The pattern puts the Chinese year, month and day characters after those
                    // numbers, followed by a 24-hour time.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    String str = formatter.format(curDate);
                    persons.get(0).latest = str;
                    // 更新本地登录用户xml文件
                    PullBuildXMLService.XmlFileCreator(persons);
                    Person p = persons.get(0);
                    if (persons.get(0).type == 1)
                        id = p.id;
                } catch (Exception e) {
                }
            } catch (FileNotFoundException e1) {
            }
        }

        return id;
    }

    // 当前账户
    public static String getUserName() {
        File newxmlfile = new File(RygkApplication.context.getFilesDir(), "xmlparser_accounts.xml");
        // Returns an empty string for every failure, so callers cannot tell a missing file from a
        // failed parse or a non-type-1 account.
        String name = "";
        if (newxmlfile.exists()) {
            InputStream inputStream;
            try {
                inputStream = new FileInputStream(newxmlfile);
                List<Person> persons;// 动态生成一个放置Persons的集合
                try {
                    persons = PullBuildXMLService.getPersons(inputStream);// 获取Persons对象数据的集合
                    inputStream.close();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    String str = formatter.format(curDate);
                    // Only the in-memory list gets the new timestamp; unlike getUserID, nothing is
                    // written back.
                    persons.get(0).latest = str;
                    Person p = persons.get(0);
                    if (persons.get(0).type == 1)
                        name = p.name;
                } catch (Exception e) {
                }
            } catch (FileNotFoundException e1) {
            }
        }

        return name;
    }
}
