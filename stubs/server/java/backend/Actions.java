/*
 * Part of the backend stand-in (see BackendServer): the calls the route table can't describe,
 * named by "fn" in data/routes.json. Accounts and sessions (AES password key, login, register,
 * password and phone changes), SMS and captcha codes, doors and video-call commands, uploads,
 * moments with likes, comments and reminders, the message mailbox, house binding, communities near a point.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Session;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Each call names its handler by fn. The handler reads the request (req.p, req.body, req.user,
 * req.session), reads and changes the collections that store.coll returns, and answers a Reply.
 * Records and bodies are untyped maps and lists, which is why the casts are unchecked. Handlers
 * put into the stored maps themselves, so a change is seen by every later call that reads the same
 * collection.
 */
@SuppressWarnings("unchecked")
class Actions {

    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final long OPEN_MILLIS = 5000;   // a door reports "open" this long after a command
    /**
     * Minimum gap between two codes to one number; only sendSms's path without the slider checks
     * it.
     */
    private static final long SMS_RESEND_MILLIS = 60000;
    private static final double NEAR_METRES = 2000;  // queryBlockInfo is the app's query2KmBlockInfo

    private final BackendServer server;
    private final Store store;
    /**
     * SecureRandom backs every code, key and token made here: captchas, AES keys, SMS and invite
     * codes, and login tokens.
     */
    private final Random random = new SecureRandom();
    /**
     * Time of the last code sent to each phone. sendCode writes it and only sendSms's resend check
     * reads it; it lasts only as long as this object.
     */
    private final Map<String, Long> smsSentAt = new LinkedHashMap<>();

    Actions(BackendServer server) {
        this.server = server;
        // The store is read from the server once, here, and every handler uses this reference.
        this.store = server.store;
    }

    /**
     * Every fn named in the route table needs a case here; an unknown name answers code 500 with
     * the name in the message. Most cases hand the whole request to one method, and the one-line
     * cases answer directly.
     */
    Reply call(String fn, Req req) {
        switch (fn) {
            case "aesKey": return aesKey(req);
            case "login": return login(req);
            case "loginValues": return Reply.ok(loginVo(req.user, req.session));
            // Logging out only clears the phone from the session; the session itself, with its AES
            // key and captcha, remains.
            case "logout": req.session.phone = null; return Reply.ok(null);
            case "register": return register(req);
            case "resetPassword": return resetPassword(req);
            case "updatePassword": return updatePassword(req);
            case "updatePhone": return updatePhone(req);
            case "sendSms": return sendSms(req, req.p("pNn"), false);
            case "sendSmsValid": return sendSms(req, req.p("phoneNum"), true);
            // The registered-number code accepts either parameter name, and phoneNum wins when
            // both are present.
            case "sendSmsRegistered": return sendSmsRegistered(req.p(req.params.containsKey("phoneNum") ? "phoneNum" : "loginNum"));
            case "validLoginCheck": return validLoginCheck(req);
            case "checkCaptcha": return checkCaptcha(req);
            case "residentInfo": return Reply.ok(req.user);
            case "updateResident": return updateResident(req);
            case "headImg": return headImg(req);
            case "upload": return upload(req);
            case "uploadVideo": return uploadVideo(req);
            case "doors": return doors(req);
            case "doorState": return doorState(req);
            case "openDoor": return openDoor(req);
            case "callAction": return callAction(req);
            case "callStatus": return callStatus(req);
            case "addMoment": return addMoment(req);
            case "moments": return moments(req);
            case "index": return index(req);
            // idList is a comma-separated list of moment ids, parsed by selectMoments.
            case "momentsByIds": return Reply.ok(decorate(req, selectMoments(req, req.p("idList"))));
            case "like": return like(req);
            case "likes": return likes(req);
            case "comment": return comment(req);
            case "neighbors": return neighbors(req);
            case "family": return family(req);
            case "validateQr": return validateQr(req);
            case "bindHouse": return bindHouse(req);
            case "msgList": return msgList(req);
            case "msgDel": return msgDel(req);
            case "msgHistory": return msgHistory(req);
            case "poiCounts": return poiCounts(req);
            case "poiCall": return poiCall(req);
            case "dormitory": return dormitory(req);
            case "nearBlocks": return nearBlocks(req);
            case "passApply": return passApply(req);
            // Two random 64-bit values in unpadded hex, so the token is at most 32 characters. It
            // is shorter when a value is below 2^60, which gives fewer than 16 digits.
            case "token": return Reply.ok(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
            case "inviteCode": return inviteCode(req);
            // Text of the form LOOKDOOR-type-blockCode-userId-millis. house() and validateQr
            // recognise QR text by the LOOKDOOR marker and the code the text ends with.
            case "qrText": return Reply.ok("LOOKDOOR-" + req.p("type") + "-" + req.p("blockCode") + "-" + req.user.get("id") + "-" + System.currentTimeMillis());
            default: return Reply.fail("500", "路由表错误：" + fn);
        }
    }

    // ---- accounts and sessions ----

    private Reply aesKey(Req req) {
        // 16 characters from CAPTCHA_CHARS, one byte each in UTF-8, make the 128-bit key that
        // decrypt uses. A new call replaces the session's key, so text encrypted under the old key
        // no longer decrypts.
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        req.session.aesKey = key.toString();
        req.session.kept = true;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("aesKey", req.session.aesKey);
        return Reply.ok(data);
    }

    /** The app sends Base64(AES/ECB/PKCS5(text, session key)); null when it can't be read. */
    private static String decrypt(Session session, String cipherText) {
        // With no key yet (aesKey was never called on this session) or no text, the result is
        // null, which callers report as a wrong or unreadable password.
        if (session.aesKey == null || cipherText == null) return null;
        try {
            // ECB mode has no IV, so only the key must match the app's. The MIME decoder skips
            // line breaks and other characters outside the Base64 alphabet.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a wrong key, bad padding or broken Base64, also ends in null.
            return null;
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, always 32 characters. b & 0xff turns a byte of -1 into
     * 255, so %02x prints "ff". Every Java SE platform must support MD5.
     */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply login(Req req) {
        Map<String, Object> account = store.account(req.p("loginNumber"));
        // LoginActivity sends the md5 hex of the typed password; CheckPassWord and BusinessLogin
        // send the typed password itself. Both are taken.
        String sent = decrypt(req.session, req.p("password"));
        // The stored _md5 is the lowercase hex of the password. An app that sends that hex matches
        // the first test, case ignored; one that sends the password itself matches the second. An
        // unknown account, undecryptable text and a wrong password all give the same 1006.
        if (account == null || sent == null || !(sent.equalsIgnoreCase((String) account.get("_md5"))
                || md5(sent).equals(account.get("_md5")))) {
            return Reply.fail("1006", "账号或密码错误");
        }
        // The device check runs only when the app sends a deviceId, and the first one seen is
        // recorded. A different one later fails with 1164 unless validLoginCheck has set _trusted;
        // remove() uses up that flag, so it admits one new-device login. Example: with A stored, a
        // login from B gives 1164; after validLoginCheck, B passes and is stored; a later login
        // from A fails again.
        String device = req.p("deviceId");
        if (!Store.isBlank(device)) {
            Object known = account.get("_deviceId");
            if (known != null && !known.equals(device) && !Boolean.TRUE.equals(account.remove("_trusted"))) {
                return Reply.fail("1164", "检测到新设备登录，请验证手机号");
            }
            account.put("_deviceId", device);
        }
        // This check comes after the device is recorded and before session.phone is set, so a 302
        // leaves the session without a logged-in phone. updatePassword clears the flag.
        if ("1".equals(account.get("isWeakPassword"))) return Reply.fail("302", "密码过于简单，请修改密码");
        // logout undoes this step; register never does it.
        req.session.phone = (String) account.get("loginNumber");
        BackendServer.log("  login " + req.session.phone + " on session " + req.session.id);
        return new Reply("200", "登录成功", loginVo(account, req.session));
    }

    /** ResidentLoginVo of an account; the login reply must not contain the text "false". */
    private Map<String, Object> loginVo(Map<String, Object> a, Session session) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("id", a.get("id"));
        vo.put("loginNumber", a.get("loginNumber"));
        vo.put("residentName", a.get("residentname"));
        vo.put("identification", a.get("certificateno"));
        vo.put("residentId", a.get("residentid"));
        vo.put("headerImagUrl", a.get("headerImagUrl"));
        vo.put("nickname", a.get("nickname"));
        vo.put("mood", a.get("mood"));
        vo.put("typeId", a.get("typeId"));
        vo.put("checkFlag", a.get("checkFlag"));
        // isWeakPassword is always the text "1" or "0", never a boolean. Other fields are copied
        // as stored, with renames such as residentname to residentName and certificateno to
        // identification.
        vo.put("isWeakPassword", "1".equals(a.get("isWeakPassword")) ? "1" : "0");
        vo.put("privacyVersion", a.get("privacyVersion"));
        vo.put("remark", a.get("remark"));
        vo.put("contactUsPhoneNum", config("contactUsPhoneNum"));
        // The session id serves as the login token, and the account's phone as the IM user id.
        vo.put("loginToken", session.id);
        vo.put("imUserId", a.get("loginNumber"));
        vo.put("blockList", blockList(a));
        return vo;
    }

    private Object config(String name) {
        // The first config record that has the key wins, even when its value is null; with no such
        // record the result is null.
        for (Map<String, Object> c : store.coll("config")) if (c.containsKey(name)) return c.get(name);
        return null;
    }

    /** BlockInfoVo of each community the account lives in, its config as dynamicConfigJson text. */
    private List<Object> blockList(Map<String, Object> account) {
        List<Object> blocks = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (Map<String, Object> live : store.coll("lives")) {
            // Each blockCode the account lives in is listed once, in the order of its first live:
            // two lives in one community give one entry. Lives whose community is missing from
            // communities are skipped.
            if (!account.get("loginNumber").equals(live.get("loginNumber")) || seen.contains(live.get("blockCode"))) continue;
            seen.add(live.get("blockCode"));
            Map<String, Object> block = community(live.get("blockCode"));
            if (block == null) continue;
            // A shallow copy, so removing dynamicConfig here leaves the stored community as it
            // was; the config goes out as JSON text in dynamicConfigJson instead.
            Map<String, Object> vo = new LinkedHashMap<>(block);
            vo.remove("dynamicConfig");
            vo.put("dynamicConfigJson", BackendServer.GSON.toJson(block.get("dynamicConfig")));
            blocks.add(vo);
        }
        return blocks;
    }

    private Map<String, Object> community(Object blockCode) {
        return first("communities", "blockCode", blockCode);
    }

    private Map<String, Object> first(String coll, String field, Object value) {
        // Scans in collection order and returns the stored map itself, not a copy, so a caller
        // that puts into it changes the record. Null when nothing matches by Store.same.
        for (Map<String, Object> item : store.coll(coll)) {
            if (Store.same(value, item.get(field))) return item;
        }
        return null;
    }

    private Reply register(Req req) {
        String phone = req.p("loginNumber");
        // The checks run in order: the number is not yet registered (1027), the SMS code is the
        // one sent to it (also 1027), then the password decrypts to non-blank text (1006). The
        // account is added only when all three pass.
        if (store.account(phone) != null) return Reply.fail("1027", "该手机号已注册");
        Reply bad = checkSms(phone, req.p("phoneVerifyCode"));
        if (bad != null) return bad;
        String plain = decrypt(req.session, req.p("password"));
        if (Store.isBlank(plain)) return Reply.fail("1006", "密码无法解密，请重试");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", store.newId());
        a.put("residentid", store.newId());
        a.put("loginNumber", phone);
        a.put("telmobile", phone);
        // The nickname uses the last four digits, so a number ending 1234 gives 用户1234. Math.max
        // keeps a number shorter than four characters whole.
        a.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        a.put("typeId", 0);
        a.put("checkFlag", 0);
        a.put("certificateCheckFlag", "0");
        a.put("createTime", BackendServer.now());
        // Only the MD5 of what the app sent is kept. Since login also accepts md5(sent), whichever
        // form the app sends here also works at login.
        a.put("_md5", md5(plain));
        store.coll("accounts").add(a);
        BackendServer.log("  registered " + phone);
        // The reply carries login values, but session.phone stays unset, unlike after login.
        return new Reply("200", "注册成功", loginVo(a, req.session));
    }

    private Reply resetPassword(Req req) {
        Map<String, Object> a = store.account(req.p("loginNumber"));
        // Needs a registered number and the code last sent to it, which comes from
        // sendSmsRegistered, since sendSms refuses registered numbers. Only _md5 changes; the
        // isWeakPassword flag stays as it was.
        if (a == null) return Reply.fail("1030", "该手机号未注册");
        Reply bad = checkSms(req.p("loginNumber"), req.p("phoneVerifyCode"));
        if (bad != null) return bad;
        String plain = decrypt(req.session, req.p("password"));
        if (Store.isBlank(plain)) return Reply.fail("1006", "密码无法解密，请重试");
        a.put("_md5", md5(plain));
        return new Reply("200", "密码重置成功", null);
    }

    private Reply updatePassword(Req req) {
        Map<String, Object> a = store.account(req.p("loginNumber"));
        // Without a loginNumber parameter, or with an unknown one, the signed-in user is used.
        if (a == null) a = req.user;
        String oldPlain = decrypt(req.session, req.p("oldPassword"));
        String newPlain = decrypt(req.session, req.p("newPassword"));
        // The old password must match as md5 of the decrypted text; unlike login, the hex form is
        // not accepted here.
        if (a == null || oldPlain == null || !md5(oldPlain).equals(a.get("_md5"))) return Reply.fail("1006", "原密码错误");
        if (Store.isBlank(newPlain)) return Reply.fail("1006", "新密码无法解密，请重试");
        a.put("_md5", md5(newPlain));
        // Dropping the flag lets the next login pass the 302 check.
        a.remove("isWeakPassword");
        return new Reply("200", "密码修改成功", null);
    }

    private Reply updatePhone(Req req) {
        String newPhone = req.p("nPn");
        // pNn must be the caller's current number and nPn an unregistered one. The code pCc is
        // checked against the new number, so it comes from sendSms, which accepts only
        // unregistered numbers.
        if (!req.user.get("loginNumber").equals(req.p("pNn"))) return Reply.fail("1030", "原手机号不正确");
        if (store.account(newPhone) != null) return Reply.fail("1027", "该手机号已注册");
        Reply bad = checkSms(newPhone, req.p("pCc"));
        if (bad != null) return bad;
        String old = (String) req.user.get("loginNumber");
        // Within this call, lives are the only records besides the account that are rewritten.
        // Account, lives and session all change together, so later lookups by number find the
        // caller.
        for (Map<String, Object> live : store.coll("lives")) {
            if (old.equals(live.get("loginNumber"))) {
                live.put("loginNumber", newPhone);
                live.put("telmobile", newPhone);
            }
        }
        req.user.put("loginNumber", newPhone);
        req.user.put("telmobile", newPhone);
        req.session.phone = newPhone;
        return new Reply("200", "手机号修改成功", req.user);
    }

    private Reply updateResident(Req req) {
        if (!(req.body instanceof Map)) return Reply.fail("1001", "缺少资料");
        Map<String, Object> body = (Map<String, Object>) req.body;
        // Images in the body are stored first. Then every non-null field is copied onto the
        // account, except residentid and names starting with "_", so _md5, _deviceId, _trusted and
        // the resident id can't change through this call. A null value leaves its field as it was.
        store.storeImages(server, req.base, body);
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (!e.getKey().equals("residentid") && !e.getKey().startsWith("_") && e.getValue() != null) {
                req.user.put(e.getKey(), e.getValue());
            }
        }
        return new Reply("200", "保存成功", null);
    }

    private Reply headImg(Req req) {
        // The body must be the image text itself, not a map. Store.image turns it into a served
        // URL, and null from it gives 1001. headerImagUrl then appears in loginVo, in new moments,
        // comments and reminds.
        String url = req.body instanceof String ? Store.image(server, req.base, (String) req.body) : null;
        if (url == null) return Reply.fail("1001", "图片无法识别");
        req.user.put("headerImagUrl", url);
        return new Reply("200", "保存成功", url);
    }

    // ---- SMS and captcha codes ----

    private Reply sendSms(Req req, String phone, boolean afterSlider) {
        // A 1 followed by ten digits passes; a number with a leading +86, or one of ten digits,
        // fails with 1026.
        if (phone == null || !phone.matches("1\\d{10}")) return Reply.fail("1026", "手机号格式不正确");
        // Registered numbers are refused, so this path serves registration and the new number of
        // updatePhone.
        if (store.account(phone) != null) return Reply.fail("1027", "该手机号已注册");
        Long last = smsSentAt.get(phone);
        // The slider path (sendSmsValid) needs only a non-blank sessionId. The other path refuses
        // a resend within SMS_RESEND_MILLIS: a code sent at t and asked for again at t+30 s gives
        // 1169, while at t+61 s a new code is sent. Both failures share code 1169.
        if (afterSlider ? Store.isBlank(req.p("sessionId"))
                : last != null && System.currentTimeMillis() - last < SMS_RESEND_MILLIS) {
            return Reply.fail("1169", "请先完成滑块验证");
        }
        return sendCode(phone);
    }

    private Reply sendSmsRegistered(String phone) {
        // Only registered numbers are accepted; this path has no format check and no resend limit.
        if (store.account(phone) == null) return Reply.fail("1030", "该手机号未注册");
        return sendCode(phone);
    }

    private Reply sendCode(String phone) {
        // Six digits with leading zeros, so 4821 becomes 004821. The new code replaces the
        // previous one in server.smsCodes, so only the latest code passes checkSms, and its time
        // starts sendSms's resend window.
        String code = String.format("%06d", random.nextInt(1000000));
        server.smsCodes.put(phone, code);
        smsSentAt.put(phone, System.currentTimeMillis());
        BackendServer.log("  SMS to " + phone + ": code " + code);
        return new Reply("200", "验证码已发送", null);
    }

    /** Null when code is the last one sent to phone, else the failure. */
    private Reply checkSms(String phone, String code) {
        // The comparison is exact, so a code with leading or trailing spaces fails.
        if (code == null || phone == null || !code.equals(server.smsCodes.get(phone))) {
            return Reply.fail("1027", "短信验证码错误");
        }
        return null;
    }

    private Reply validLoginCheck(Req req) {
        // Lifts the 1164 new-device refusal: with the SMS code sent to a registered number, the
        // account is marked _trusted, which the next login consumes.
        Map<String, Object> a = store.account(req.p("loginNum"));
        if (a == null) return Reply.fail("1030", "该手机号未注册");
        Reply bad = checkSms(req.p("loginNum"), req.p("checkCode"));
        if (bad != null) return bad;
        a.put("_trusted", true);   // the next login takes the new device
        return new Reply("200", "验证成功", null);
    }

    byte[] captchaImage(Session session) throws IOException {
        // The 4-character code goes to the session and to server.lastCaptcha, the newest code of
        // any session, which checkCaptcha falls back on. The image is a 100 by 40 PNG.
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        session.captcha = code.toString();
        session.kept = true;
        server.lastCaptcha = session.captcha;
        BackendServer.log("  captcha " + session.captcha + " for session " + session.id);
        // Headless mode lets AWT draw without a display; it works only if it is set before AWT
        // first reads the property.
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        // First six noise lines with colour channels below 200 on the light background, then
        // letters with channels below 120, darker than both. The letters sit at x = 8 + i * 22,
        // that is 8, 30, 52 and 74, on baseline 30.
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(String.valueOf(session.captcha.charAt(i)), 8 + i * 22, 30);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Reply checkCaptcha(Req req) {
        // A session that never fetched an image is checked against the newest code of any session.
        // Case is ignored and spaces are trimmed, so "ab3k " matches AB3K. The reply is always 200
        // and only isSuccess tells the result; the code stays set after a check.
        String expected = req.session.captcha != null ? req.session.captcha : server.lastCaptcha;
        boolean ok = expected != null && expected.equalsIgnoreCase(String.valueOf(req.p("verifyCode")).trim());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isSuccess", ok);
        return new Reply("200", ok ? "验证通过" : "验证码错误", data);
    }

    // ---- uploads ----

    /** comUpFileBase64: the reply is the served path, to which the app puts apiBaseUrl in front. */
    private Reply upload(Req req) {
        // The Base64 text comes in the fileBase64 field of a map body; a blank or missing field
        // gives 1001.
        Object b64 = req.body instanceof Map ? ((Map<String, Object>) req.body).get("fileBase64") : null;
        if (Store.isBlank(b64)) return Reply.fail("1001", "文件为空");
        byte[] bytes = Base64.getMimeDecoder().decode((String) b64);
        // The type sniffed from the bytes picks the extension, jpg when it is not recognised.
        // keepUpload's path is answered without req.base, unlike in uploadVideo.
        String type = Store.imageType(bytes);
        return new Reply("200", "上传成功", server.keepUpload(bytes, type == null ? "jpg" : type));
    }

    private Reply uploadVideo(Req req) {
        // The raw bytes come as req.file. The absolute URL is put on the moment whose id addMoment
        // answered (mId). An unknown mId still answers success: the video is kept but attached to
        // nothing.
        if (req.file == null) return Reply.fail("1001", "文件为空");
        String url = req.base + server.keepUpload(req.file, "mp4");
        Map<String, Object> moment = first("moments", "momentInfoId", req.p("mId"));
        if (moment != null) {
            moment.put("videoPath", url);
            moment.put("fileVideoPath", url);
        }
        return new Reply("200", "上传成功", null);
    }

    // ---- doors ----

    private List<Object> userBlocks(Req req) {
        // Store.userValue gives the caller's block codes. The callers here use contains and
        // isEmpty on the result, so it must be a list, possibly empty.
        return (List<Object>) store.userValue(req, "blockCodes");
    }

    /** A door's current lock state: "1" open for a few seconds after a command, else its seeded state. */
    private Map<String, Object> doorView(Map<String, Object> door) {
        // Works on a copy, so the "1" shown for an open door never reaches the stored record.
        // Example: a door opened at t shows "1" when viewed at t+3 s, and its seeded doorlockType
        // at t+6 s.
        Map<String, Object> vo = new LinkedHashMap<>(door);
        Object openedAt = door.get("_openedAt");
        if (openedAt != null && System.currentTimeMillis() - (Long) openedAt < OPEN_MILLIS) vo.put("doorlockType", "1");
        return vo;
    }

    private Reply doors(Req req) {
        List<Object> blocks = userBlocks(req);
        List<Object> doors = new ArrayList<>();
        // any tells "no door in the user's communities" (1117) apart from "no door changed since
        // updateTime" (an empty list).
        boolean any = false;
        String since = req.p("updateTime");
        for (Map<String, Object> door : store.coll("doors")) {
            if (!blocks.contains(door.get("blockCode"))) continue;
            any = true;
            // Only the doors changed after the app's newest one (updateTime to the second).
            String time = String.valueOf(door.get("updateTime"));
            // Times compare as text cut to since's length. With since in whole seconds and a
            // stored time with milliseconds, a door of the same second compares equal and is left
            // out. Text order equals time order only when all times share one fixed-width format.
            // A blank since sends every door.
            if (Store.isBlank(since) || time.substring(0, Math.min(time.length(), since.length())).compareTo(since) > 0) {
                doors.add(doorView(door));
            }
        }
        if (!any) return Reply.fail("1117", "没有可用的门禁");
        return Reply.ok(doors);
    }

    private Reply doorState(Req req) {
        // Answers the id and doorView's lock state, so it shows "1" for OPEN_MILLIS after an open.
        Map<String, Object> door = first("doors", "id", req.p("equipmentId"));
        if (door == null) return Reply.fail("1117", "门禁设备不存在");
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("id", door.get("id"));
        vo.put("doorlockType", doorView(door).get("doorlockType"));
        return Reply.ok(vo);
    }

    private Reply openDoor(Req req) {
        Map<String, Object> door = first("doors", "id", req.p("equipmentId"));
        // The door must exist, be in one of the caller's communities and have validFlag 1, as
        // number or text; all three failures give the same 1117.
        if (door == null || !userBlocks(req).contains(door.get("blockCode"))
                || !"1".equals(Store.str(door.get("validFlag")))) {
            return Reply.fail("1117", "您没有开此门的权限");
        }
        // This timestamp is what makes doors and doorState report the door open for the next
        // OPEN_MILLIS.
        door.put("_openedAt", System.currentTimeMillis());
        Map<String, Object> command = recordDoorCommand(door.get("id"), "open", req);
        // The reply data is the command record's id as text.
        return new Reply("200", "开门指令已发送", String.valueOf(command.get("id")));
    }

    private Map<String, Object> recordDoorCommand(Object doorId, String command, Req req) {
        // Appends to doorCommands who sent which command to which door, and logs it; the record is
        // returned so openDoor can answer with its id.
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", store.newId());
        c.put("equipmentId", doorId);
        c.put("command", command);
        c.put("loginNumber", req.user.get("loginNumber"));
        c.put("createTime", BackendServer.now());
        store.coll("doorCommands").add(c);
        BackendServer.log("  door " + doorId + ": " + command + " by " + req.user.get("loginNumber"));
        return c;
    }

    /** A step of a visitor video call; OPEN_DOOR (865) opens the door the call came from, if known. */
    private Reply callAction(Req req) {
        // Every step is appended as a call record, so callStatus can report the newest bizCode of
        // a bizId.
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("bizId", req.p("bizId"));
        call.put("bizCode", req.p("bizCode"));
        call.put("loginNumber", req.user.get("loginNumber"));
        call.put("createTime", BackendServer.now());
        store.coll("calls").add(call);
        if ("865".equals(req.p("bizCode"))) {
            // first() finds the earliest record of this bizId. Records added here carry no
            // equipmentId, so a door is found only when that earliest record has one. The open
            // command is recorded even when no door was found, with a null equipmentId.
            Map<String, Object> started = first("calls", "bizId", req.p("bizId"));
            Object doorId = started == null ? null : started.get("equipmentId");
            Map<String, Object> door = first("doors", "id", doorId);
            if (door != null) door.put("_openedAt", System.currentTimeMillis());
            recordDoorCommand(doorId, "open", req);
        }
        return Reply.ok(new LinkedHashMap<>());
    }

    private Reply callStatus(Req req) {
        String status = "861";   // ringing, until the app answers, hangs up or opens
        // The last record of the bizId that has a bizCode wins: records 862 then 865 give "865",
        // and none gives "861".
        for (Map<String, Object> call : store.coll("calls")) {
            if (Store.same(req.p("bizId"), call.get("bizId")) && call.get("bizCode") != null) {
                status = Store.str(call.get("bizCode"));
            }
        }
        return Reply.ok(status);
    }

    // ---- moments ----

    private Reply addMoment(Req req) {
        List<Object> blocks = userBlocks(req);
        // A caller in no community is refused with 1096.
        if (blocks.isEmpty()) return Reply.fail("1096", "请先完成身份认证");
        // The request body map itself becomes the stored moment, so every field the app sent is
        // kept; a body that is not a map gives an empty moment.
        Map<String, Object> m = req.body instanceof Map ? (Map<String, Object>) req.body : new LinkedHashMap<>();
        store.storeImages(server, req.base, m);
        // Without thumbnails, the full images serve as thumbnails.
        if (m.get("imagePaths") != null && m.get("thumbnailImagePaths") == null) m.put("thumbnailImagePaths", m.get("imagePaths"));
        Object id = store.newId();
        m.put("momentInfoId", String.valueOf(id));
        // A blank blockCode, or one not among the caller's, is replaced by the caller's first
        // community.
        if (Store.isBlank(m.get("blockCode")) || !blocks.contains(m.get("blockCode"))) m.put("blockCode", blocks.get(0));
        Map<String, Object> block = community(m.get("blockCode"));
        m.put("blockname", block == null ? null : block.get("blockName"));
        author(m, req.user);
        m.put("createTime", BackendServer.now());
        m.put("updateTime", m.get("createTime"));
        // validFlag 1 is what lets selectMoments show the moment. Category and source default to 1
        // only when the app sent none.
        m.put("validFlag", 1);
        if (m.get("category") == null) m.put("category", 1);
        if (m.get("source") == null) m.put("source", 1);
        store.coll("moments").add(m);
        // A video moment answers its id: the app then uploads the video with it.
        boolean video = "2".equals(Store.str(m.get("fileType")));
        return new Reply("200", "发布成功", video ? String.valueOf(id) : null);
    }

    private static void author(Map<String, Object> m, Map<String, Object> user) {
        // residentLoginId is the author's account id as text; remind compares it with the actor's
        // id.
        m.put("residentLoginId", Store.str(user.get("id")));
        m.put("residentid", user.get("residentid"));
        m.put("nickname", user.get("nickname"));
        m.put("headImg", user.get("headerImagUrl"));
        m.put("sendPersonPhoneNum", user.get("loginNumber"));
        m.put("identityCheckFlag", user.get("typeId"));
    }

    private List<Map<String, Object>> selectMoments(Req req, String ids) {
        List<Object> blocks = userBlocks(req);
        // Null ids selects every moment. Otherwise the ids are split on commas, trimmed, and
        // blanks dropped: "12, 15,," gives 12 and 15. An empty string gives an empty list, so then
        // no moment matches.
        List<String> wanted = ids == null ? null : new ArrayList<>();
        if (ids != null) for (String id : ids.split(",")) if (!id.trim().isEmpty()) wanted.add(id.trim());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.coll("moments")) {
            // Only valid moments (validFlag 1) in the caller's communities are returned, newest
            // updateTime first.
            if (!"1".equals(Store.str(m.get("validFlag"))) || !blocks.contains(m.get("blockCode"))) continue;
            if (wanted != null && !wanted.contains(Store.str(m.get("momentInfoId")))) continue;
            out.add(m);
        }
        out.sort((a, b) -> Store.compareValues(b.get("updateTime"), a.get("updateTime")));
        return out;
    }

    /** momentInfoList: type 0 newest before cDt, 1 changed after cDt, 2 older than cDt (idList: ids the app has). */
    private Reply moments(Req req) {
        String type = String.valueOf(req.p("type"));
        String cDt = req.p("cDt");
        String category = req.p("category");
        String loginId = req.p("loginId");
        List<String> known = new ArrayList<>();
        // The known ids are used only by type 2, to leave out moments the app already has.
        if (req.p("idList") != null) for (String id : req.p("idList").split(",")) known.add(id.trim());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : selectMoments(req, null)) {
            String time = Store.str(m.get("updateTime"));
            if (!Store.isBlank(cDt)) {
                // Times compare as text cut to cDt's length. Example, with cDt given to the
                // second: a moment of that same second gives cmp 0, so types 0 and 1 keep it and
                // type 2 drops it. A moment a second later gives cmp > 0 and is kept only by type
                // 1; an older one is kept by types 0 and 2.
                int cmp = time.substring(0, Math.min(time.length(), cDt.length())).compareTo(cDt);
                // cDt has whole seconds: a moment of that same second counts as new, not as older.
                if (type.equals("1") ? cmp < 0 : type.equals("2") ? cmp >= 0 : cmp > 0) continue;
            }
            // Category 0 or blank means every category; a blank source or loginId means no filter
            // on that field.
            if (!Store.isBlank(category) && !"0".equals(category) && !category.equals(Store.str(m.get("category")))) continue;
            if (!Store.isBlank(req.p("source")) && !req.p("source").equals(Store.str(m.get("source")))) continue;
            if (!Store.isBlank(loginId) && !Store.same(loginId, m.get("residentLoginId"))) continue;
            if (type.equals("2") && known.contains(Store.str(m.get("momentInfoId")))) continue;
            rows.add(m);
        }
        // total counts every match before paging. pageSize keeps only the first rows, newest
        // first, with no offset.
        int total = rows.size();
        String size = req.p("pageSize");
        if (!Store.isBlank(size)) rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(size)));
        Map<String, Object> page = new LinkedHashMap<>();
        List<Object> shown = decorate(req, rows);
        // The circle reads how many moments changed from the first row of a refresh.
        for (Object vo : shown) ((Map<String, Object>) vo).put("countNewMoment", total);
        page.put("rows", shown);
        page.put("records", total);
        return Reply.ok(page);
    }

    /** getSlideShow: IndexInfoVo of a community, its slide shows and its newest moments. */
    private Reply index(Req req) {
        String block = String.valueOf(req.p("bCd"));
        List<Map<String, Object>> slides = new ArrayList<>();
        // The community's slides, in ascending sortNum.
        for (Map<String, Object> s : store.coll("slides")) if (block.equals(Store.str(s.get("blockCode")))) slides.add(s);
        slides.sort((a, b) -> Store.compareValues(a.get("sortNum"), b.get("sortNum")));
        List<Map<String, Object>> moments = new ArrayList<>();
        // At most the three newest moments of this community, and only if it is one of the
        // caller's, since selectMoments already filters by the caller's communities.
        for (Map<String, Object> m : selectMoments(req, null)) {
            if (block.equals(Store.str(m.get("blockCode"))) && moments.size() < 3) moments.add(m);
        }
        List<Object> shown = decorate(req, moments);
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("showList", slides);
        // momentInfo is the newest of these, or null when there is none.
        vo.put("momentInfo", shown.isEmpty() ? null : shown.get(0));
        vo.put("momentInfoVoList", shown);
        return Reply.ok(vo);
    }

    /** Copies with the counts of likes and comments and whether the caller likes each one. */
    List<Object> decorate(Req req, List<Map<String, Object>> moments) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : moments) {
            // A shallow copy per moment, so the counts never land on stored records. Likes and
            // comments are scanned again for every moment, and isLike is 1 when any like of the
            // moment carries the caller's id.
            Map<String, Object> vo = new LinkedHashMap<>(m);
            int likes = 0, comments = 0, mine = 0;
            for (Map<String, Object> l : store.coll("likes")) {
                if (Store.same(m.get("momentInfoId"), l.get("momentInfoId"))) {
                    likes++;
                    if (Store.same(req.user.get("id"), l.get("residentLoginId"))) mine = 1;
                }
            }
            for (Map<String, Object> c : store.coll("comments")) if (Store.same(m.get("momentInfoId"), c.get("momentInfoId"))) comments++;
            vo.put("countlike", likes);
            vo.put("countcomment", comments);
            vo.put("isLike", mine);
            out.add(vo);
        }
        return out;
    }

    private Reply like(Req req) {
        // The moment is looked up by mId alone, whatever its validFlag; after that, a caller in no
        // community is refused with 1096.
        Map<String, Object> m = first("moments", "momentInfoId", req.p("mId"));
        if (m == null) return Reply.fail("1105", "该动态已删除");
        if (userBlocks(req).isEmpty()) return Reply.fail("1096", "请先完成身份认证");
        String me = Store.str(req.user.get("id"));
        // Removing the caller's like first keeps at most one like per caller per moment. vFg "1"
        // adds it back, while any other value leaves it removed. Only a like reminds the author.
        store.coll("likes").removeIf(l -> Store.same(m.get("momentInfoId"), l.get("momentInfoId")) && Store.same(me, l.get("residentLoginId")));
        if ("1".equals(req.p("vFg"))) {
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("momentInfoId", m.get("momentInfoId"));
            l.put("residentLoginId", me);
            l.put("nickname", req.user.get("nickname"));
            store.coll("likes").add(l);
            remind(m.get("residentLoginId"), m, req.user, 1, null);
        }
        return Reply.ok(null);
    }

    private Reply likes(Req req) {
        // personList holds the stored like records themselves; comments come oldest first by
        // updateTime.
        List<Object> persons = new ArrayList<>();
        for (Map<String, Object> l : store.coll("likes")) if (Store.same(req.p("mId"), l.get("momentInfoId"))) persons.add(l);
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, Object> c : store.coll("comments")) if (Store.same(req.p("mId"), c.get("momentInfoId"))) comments.add(c);
        comments.sort((a, b) -> Store.compareValues(a.get("updateTime"), b.get("updateTime")));
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("personList", persons);
        vo.put("commentList", comments);
        return Reply.ok(vo);
    }

    private Reply comment(Req req) {
        // The body map itself becomes the stored comment; no body, or an unknown momentInfoId,
        // gives 1105. The server sets the id, the commenter's id, phone, head image and time, and
        // keeps commentName if the app sent one.
        Map<String, Object> c = req.body instanceof Map ? (Map<String, Object>) req.body : null;
        Map<String, Object> m = c == null ? null : first("moments", "momentInfoId", c.get("momentInfoId"));
        if (m == null) return Reply.fail("1105", "该动态已删除");
        c.put("commentId", String.valueOf(store.newId()));
        c.put("commentPersonId", Store.str(req.user.get("id")));
        if (Store.isBlank(c.get("commentName"))) c.put("commentName", req.user.get("nickname"));
        c.put("commentPersonPhoneNum", req.user.get("loginNumber"));
        c.put("headImg", req.user.get("headerImagUrl"));
        c.put("updateTime", BackendServer.now());
        store.coll("comments").add(c);
        remind(m.get("residentLoginId"), m, req.user, 2, c.get("commentContent"));
        // A reply to someone (commentObjectId) also reminds that person, unless they are the
        // author, who was reminded already. Example: B answers C under A's moment, so A and C are
        // reminded; if C is A, only A is; if C is B, remind() skips B.
        if (!Store.isBlank(c.get("commentObjectId")) && !Store.same(c.get("commentObjectId"), m.get("residentLoginId"))) {
            remind(c.get("commentObjectId"), m, req.user, 2, c.get("commentContent"));
        }
        return Reply.ok(null);
    }

    /** A MomentRemindInfo for the moment's author (type 1 like, 2 comment), unless the actor is the author. */
    private void remind(Object ownerLoginId, Map<String, Object> moment, Map<String, Object> actor, int type, Object content) {
        // Nothing is recorded for a moment without an author id, or when the actor is the author.
        // owner keeps the author's account id as text.
        if (ownerLoginId == null || Store.same(ownerLoginId, actor.get("id"))) return;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(store.newId()));
        r.put("owner", String.valueOf(ownerLoginId));
        r.put("momentInfoId", moment.get("momentInfoId"));
        r.put("nickname", actor.get("nickname"));
        r.put("headImg", actor.get("headerImagUrl"));
        r.put("type", type);
        r.put("commentContent", content);
        r.put("updateTime", BackendServer.now());
        store.coll("reminds").add(r);
    }

    // ---- people and houses ----

    private Reply neighbors(Req req) {
        List<Object> out = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        // Lists each other resident of community bCd once, found through lives, skipping the
        // caller; lives with no matching account are left out.
        for (Map<String, Object> live : store.coll("lives")) {
            Object phone = live.get("loginNumber");
            if (!String.valueOf(req.p("bCd")).equals(Store.str(live.get("blockCode"))) || phone == null
                    || phone.equals(req.user.get("loginNumber")) || seen.contains(phone)) continue;
            seen.add(phone);
            Map<String, Object> a = store.account((String) phone);
            if (a == null) continue;
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("loginNum", phone);
            vo.put("nickname", a.get("nickname"));
            vo.put("headerImagUrl", a.get("headerImagUrl"));
            vo.put("mood", a.get("mood"));
            out.add(vo);
        }
        return Reply.ok(out);
    }

    /**
     * The people living in the caller's houses, with the relation the caller gave each one, then
     * the family members the caller added (addFamliyInfo) that are not among them.
     */
    private Reply family(Req req) {
        // The caller's house codes come from Store.userValue. Every live in those houses except
        // the caller's own is listed as a copy of the live.
        List<Object> houses = (List<Object>) store.userValue(req, "houseCodes");
        List<Object> out = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        for (Map<String, Object> live : store.coll("lives")) {
            if (!houses.contains(live.get("houseCode")) || req.user.get("loginNumber").equals(live.get("loginNumber"))) continue;
            Map<String, Object> vo = new LinkedHashMap<>(live);
            for (Map<String, Object> rel : store.coll("relations")) {
                if (Store.same(req.user.get("id"), rel.get("owner")) && Store.same(live.get("residentid"), rel.get("relativeResidentId"))) {
                    // relationType, read through String.valueOf, must be a whole number such as
                    // "3", or Long.parseLong throws. The relationId is noted so the same family
                    // entry is not listed again below.
                    vo.put("relation", Long.parseLong(String.valueOf(rel.get("relationType"))));
                    vo.put("relationId", rel.get("relationId"));
                    listed.add(Store.str(rel.get("relationId")));
                }
            }
            out.add(vo);
        }
        for (Map<String, Object> f : store.coll("family")) {
            // The caller's family entries whose relationId is already on a live are skipped. The
            // rest are renamed to the field names the lives use, with gender as text.
            if (!Store.same(req.user.get("id"), f.get("owner")) || listed.contains(Store.str(f.get("relationId")))) continue;
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("residentname", f.get("residentName"));
            vo.put("relation", f.get("relativeType"));
            vo.put("relationId", f.get("relationId"));
            vo.put("headerImagUrl", f.get("headImgPath"));
            vo.put("age", f.get("age"));
            vo.put("gendercode", Store.str(f.get("gender")));
            out.add(vo);
        }
        return Reply.ok(out);
    }

    /** The house whose code is hCd, or whose code the QR text contains. */
    private Map<String, Object> house(String codeOrQr) {
        if (codeOrQr == null) return null;
        for (Map<String, Object> h : store.coll("houses")) {
            String code = Store.str(h.get("houseCode"));
            // A plain code matches exactly. Text containing LOOKDOOR matches the first house, in
            // collection order, whose code it ends with: "LOOKDOOR-H101" finds house H101, but
            // also a house coded 101 if that one comes first.
            if (codeOrQr.equals(code) || codeOrQr.contains("LOOKDOOR") && codeOrQr.endsWith(code)) return h;
        }
        return null;
    }

    private Reply validateQr(Req req) {
        String qr = req.p("qrcodeInfo");
        Map<String, Object> vo = new LinkedHashMap<>();
        Map<String, Object> h = house(qr);
        if (h != null) {
            // A house match wins over a community match (codeType 1 vs 2). The house's blockCode
            // must name a stored community, whose name is read here.
            vo.put("codeType", 1);
            vo.put("houseCode", h.get("houseCode"));
            vo.put("houseAddress", h.get("houseaddress"));
            vo.put("blockCode", h.get("blockCode"));
            vo.put("blockName", community(h.get("blockCode")).get("blockName"));
            return Reply.ok(vo);
        }
        for (Map<String, Object> c : store.coll("communities")) {
            // A community matches only LOOKDOOR text that ends with its blockCode. A bare block
            // code is not accepted, unlike a bare house code.
            if (qr != null && qr.contains("LOOKDOOR") && qr.endsWith(Store.str(c.get("blockCode")))) {
                vo.put("codeType", 2);
                vo.put("blockCode", c.get("blockCode"));
                vo.put("blockName", c.get("blockName"));
                return Reply.ok(vo);
            }
        }
        return Reply.fail("1062", "无效的二维码");
    }

    /** scanCodeLive: the caller moves into the house as a co-resident; an uncertified caller is refused (1074). */
    private Reply bindHouse(Req req) {
        Map<String, Object> h = house(req.p("hCd"));
        if (h == null) return Reply.fail("1031", "无效的房屋二维码");
        // Only certificateCheckFlag 2, as number or text, may bind; the flags after housenum in
        // the reply are fixed values.
        if (!"2".equals(Store.str(req.user.get("certificateCheckFlag")))) return Reply.fail("1074", "请先完成身份认证");
        moveIn(h, req.user, req.p("residentName"));
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("blockCode", h.get("blockCode"));
        vo.put("buildingname", h.get("buildingname"));
        vo.put("unitnum", h.get("unitnum"));
        vo.put("housecode", h.get("houseCode"));
        vo.put("housenum", h.get("housenum"));
        vo.put("isLive", 1);
        vo.put("isOverTime", 0);
        vo.put("quickLive", 0);
        vo.put("longLive", 1);
        vo.put("insurance", 0);
        vo.put("certificateCheckFlag", req.user.get("certificateCheckFlag"));
        return Reply.ok(vo);
    }

    /** passApply: the application is approved, and its applicant lives in the house from now on. */
    private Reply passApply(Req req) {
        Map<String, Object> apply = first("registrations", "id", req.p("id"));
        if (apply == null) return Reply.fail("1105", "申请不存在");
        // The application is marked approved (checkFlag 2) even when its house or applicant can't
        // be found. Then no live is made, and the answer is still success.
        apply.put("checkFlag", 2);
        Map<String, Object> h = house(Store.str(apply.get("houseCode")));
        Map<String, Object> applicant = first("accounts", "id", apply.get("owner"));
        // checkEndDate is also put on a live that already existed.
        if (h != null && applicant != null) moveIn(h, applicant, apply.get("residentName")).put("checkEndDate", apply.get("checkEndDate"));
        return Reply.ok(null);
    }

    /** The account's live in the house; when it has none, a new one, not as its owner (liveType 2), named name if given. */
    private Map<String, Object> moveIn(Map<String, Object> h, Map<String, Object> account, Object name) {
        Map<String, Object> live = null;
        // The last live that matches both house and number is kept, so binding twice returns the
        // same live instead of adding another.
        for (Map<String, Object> l : store.coll("lives")) {
            if (h.get("houseCode").equals(l.get("houseCode")) && account.get("loginNumber").equals(l.get("loginNumber"))) live = l;
        }
        if (live == null) {
            live = new LinkedHashMap<>();
            live.put("liveId", store.newId());
            live.put("loginNumber", account.get("loginNumber"));
            live.put("residentid", account.get("residentid"));
            live.put("residentname", Store.isBlank(name) ? account.get("residentname") : name);
            live.put("telmobile", account.get("loginNumber"));
            live.put("headerImagUrl", account.get("headerImagUrl"));
            live.put("certificateCheckFlag", "1");
            live.put("isOwner", 0);
            live.put("relHouseHolder", 0);
            live.put("liveType", 2);
            live.put("validFlag", 1);
            live.put("createTime", BackendServer.now());
            // A new live copies the house's address fields and its community's name, type and
            // coordinates. The community must exist, or block.get fails.
            for (String f : new String[]{"houseCode", "houseName", "houseaddress", "housenum", "floornum", "unitName", "unitnum",
                    "buildingcode", "buildingname", "blockCode"}) {
                live.put(f, h.get(f));
            }
            Map<String, Object> block = community(h.get("blockCode"));
            live.put("blockname", block.get("blockName"));
            live.put("blockType", block.get("blockType"));
            live.put("latitudes", block.get("latitudes"));
            live.put("longitudes", block.get("longitudes"));
            store.coll("lives").add(live);
        }
        return live;
    }

    private Reply dormitory(Req req) {
        for (Map<String, Object> live : store.coll("lives")) {
            // The caller's first live in community bCd decides the house, and the list holds every
            // live of that house, the caller's own included. A caller with no live there gets null
            // data.
            if (!String.valueOf(req.p("bCd")).equals(Store.str(live.get("blockCode")))
                    || !req.user.get("loginNumber").equals(live.get("loginNumber"))) continue;
            List<Object> mates = new ArrayList<>();
            for (Map<String, Object> other : store.coll("lives")) if (live.get("houseCode").equals(other.get("houseCode"))) mates.add(other);
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("houseAddress", live.get("houseaddress"));
            vo.put("list", mates);
            return Reply.ok(vo);
        }
        return Reply.ok(null);
    }

    /** The communities within NEAR_METRES of the device's lat/lng, nearest first. */
    private Reply nearBlocks(Req req) {
        double[] at;
        try {
            // A missing lat or lng makes parseDouble throw NullPointerException, and a non-number
            // throws NumberFormatException. Both are RuntimeExceptions, so both give 1001.
            at = new double[]{Double.parseDouble(req.p("lat")), Double.parseDouble(req.p("lng"))};
        } catch (RuntimeException e) {
            return Reply.fail("1001", "无法获取您的位置");
        }
        List<Map<String, Object>> near = new ArrayList<>();
        // Each community needs numeric latitudes and longitudes for metres. The distances are
        // computed again inside the sort.
        for (Map<String, Object> c : store.coll("communities")) if (metres(at, c) <= NEAR_METRES) near.add(c);
        near.sort((a, b) -> Double.compare(metres(at, a), metres(at, b)));
        return Reply.ok(near);
    }

    /** Haversine distance in metres from at (lat, lng) to a community's latitudes/longitudes. */
    private static double metres(double[] at, Map<String, Object> c) {
        double lat = ((Number) c.get("latitudes")).doubleValue(), lng = ((Number) c.get("longitudes")).doubleValue();
        // With R = 6371000 m, 0.01 degree of latitude is 2 × 6371000 × asin(sin(0.005°)) ≈ 1112 m,
        // which is inside NEAR_METRES; 0.02 degree, ≈ 2224 m, is outside.
        double h = Math.pow(Math.sin(Math.toRadians(lat - at[0]) / 2), 2) + Math.cos(Math.toRadians(at[0]))
                * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(Math.toRadians(lng - at[1]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Reply inviteCode(Req req) {
        // Every request parameter is kept in the record beside the six-digit code, the caller's
        // number and the time; only the code is answered.
        Map<String, Object> c = new LinkedHashMap<>(req.params);
        c.put("code", String.format("%06d", random.nextInt(1000000)));
        c.put("loginNumber", req.user.get("loginNumber"));
        c.put("createTime", BackendServer.now());
        store.coll("inviteCodes").add(c);
        return Reply.ok(c.get("code"));
    }

    // ---- message mailbox: notices are handed out until the app confirms them with delMsgs ----

    private List<Map<String, Object>> mailbox(Req req, String type, boolean undeliveredOnly) {
        // Type "107" reads sysNotices, with no community filter. Any other type, null included,
        // reads notices limited to the caller's communities by platfromId. Results are sorted
        // newest first, by sendDate or issueDate.
        boolean system = "107".equals(type);
        List<Object> blocks = userBlocks(req);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : store.coll(system ? "sysNotices" : "notices")) {
            if (!system && !blocks.contains(n.get("platfromId"))) continue;
            // With undeliveredOnly, notices the caller has confirmed through msgDel are left out.
            if (undeliveredOnly && delivered(req, n.get("uuid"))) continue;
            out.add(n);
        }
        String date = system ? "sendDate" : "issueDate";
        out.sort((a, b) -> Store.compareValues(b.get(date), a.get(date)));
        return out;
    }

    private boolean delivered(Req req, Object uuid) {
        for (Map<String, Object> d : store.coll("delivered")) {
            // A confirmation counts per uuid and login number, so each account confirms a notice
            // on its own. uuid must not be null.
            if (uuid.equals(d.get("uuid")) && req.user.get("loginNumber").equals(d.get("loginNumber"))) return true;
        }
        return false;
    }

    private Reply msgList(Req req) {
        List<Map<String, Object>> box = mailbox(req, req.p("type"), true);
        // Up to pageSize (20 when blank) of the unconfirmed notices, newest first.
        int size = Store.isBlank(req.p("pageSize")) ? 20 : Integer.parseInt(req.p("pageSize"));
        return Reply.ok(box.subList(0, Math.min(size, box.size())));
    }

    /** Confirms messages; answers "1" while more of that type wait, else "0". */
    private Reply msgDel(Req req) {
        // A body that is not a map, or msgIds that is not a list, confirms nothing. Ids already
        // confirmed are skipped, so no record is added twice. Example: with 25 waiting, confirming
        // 20 answers "1", and confirming the last 5 answers "0".
        Map<String, Object> body = req.body instanceof Map ? (Map<String, Object>) req.body : new LinkedHashMap<>();
        Object ids = body.get("msgIds");
        if (ids instanceof List) {
            for (Object uuid : (List<Object>) ids) {
                if (delivered(req, uuid)) continue;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("uuid", uuid);
                d.put("loginNumber", req.user.get("loginNumber"));
                store.coll("delivered").add(d);
            }
        }
        return Reply.ok(mailbox(req, Store.str(body.get("type")), true).isEmpty() ? "0" : "1");
    }

    private Reply msgHistory(Req req) {
        List<Object> out = new ArrayList<>();
        int size = Store.isBlank(req.p("pageSize")) ? 20 : Integer.parseInt(req.p("pageSize"));
        // Confirmed notices are included too. With updateTime, only notices strictly earlier,
        // compared as text cut to its length, are kept, so a notice of the same second is left
        // out. The result is the first pageSize (20 when blank) of them, newest first.
        String before = req.p("updateTime");
        for (Map<String, Object> n : mailbox(req, req.p("type"), false)) {
            // The date field picked here is the one mailbox sorts by.
            String date = Store.str("107".equals(req.p("type")) ? n.get("sendDate") : n.get("issueDate"));
            if (!Store.isBlank(before) && date.substring(0, Math.min(date.length(), before.length())).compareTo(before) >= 0) continue;
            if (out.size() < size) out.add(n);
        }
        return Reply.ok(out);
    }

    // ---- shops' call counts ----

    private Reply poiCounts(Req req) {
        List<Object> out = new ArrayList<>();
        // poiUid is a comma list. Each trimmed, non-blank uid gets its stored count or, when it
        // has none, a zero count that is not stored; the output follows the request order.
        for (String uid : String.valueOf(req.p("poiUid")).split(",")) {
            if (uid.trim().isEmpty()) continue;
            Map<String, Object> c = first("poiCalls", "poiUid", uid.trim());
            out.add(c != null ? c : countOf(uid.trim(), 0));
        }
        return Reply.ok(out);
    }

    private Reply poiCall(Req req) {
        // The first call of a uid creates its record, and each call adds one, so the first call
        // answers callCounts 1. A stored count must be a Number.
        Map<String, Object> c = first("poiCalls", "poiUid", req.p("poiUid"));
        if (c == null) {
            c = countOf(req.p("poiUid"), 0);
            store.coll("poiCalls").add(c);
        }
        c.put("callCounts", ((Number) c.get("callCounts")).longValue() + 1);
        return Reply.ok(c);
    }

    private static Map<String, Object> countOf(String uid, long n) {
        // A fresh record with a long count, used both for unstored zeros and for newly stored
        // records.
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("poiUid", uid);
        c.put("callCounts", n);
        return c;
    }
}
