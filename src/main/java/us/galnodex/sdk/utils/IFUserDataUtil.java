/*
 * Keeps the list of signed-in accounts and the current account id, saved as JSON in the SDK's
 * SharedPreferences. initData must run first (IFSDKUtil calls it after init succeeds), because it
 * stores the Context that saveData writes through and it loads the saved list and current id. When
 * no current id is stored, it builds one account from older per-field keys, saves it in the new
 * format and removes the old keys. Lookups match on user id, and each change made through addUser
 * is saved at once.
 */
package us.galnodex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import us.galnodex.sdk.IFSdkVer;
import us.galnodex.sdk.constants.IFConstant;
import us.galnodex.sdk.pojo.IFThirdAccount;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.utils.IFPreferencesUtil;

public class IFUserDataUtil {

    private static volatile IFUserDataUtil _instance;

    /**
     * Ordered list of accounts; getUserByIndex and getCurUserIndex refer to positions in it.
     */
    private ArrayList<IFUser> userList;

    /**
     * Empty until set, and getCurUser returns null while it is empty.
     */
    private String curUid;

    /**
     * Set only by initData; saveData needs it to write.
     */
    private Context context;

    private IFUserDataUtil() {
    }

    /**
     * The new instance gets an empty id and an empty list inside the lock, so the list methods
     * never see null fields on a new instance.
     */
    public static IFUserDataUtil getInstance() {
        if (_instance == null) {
            synchronized (IFUserDataUtil.class) {
                if (_instance == null) {
                    _instance = new IFUserDataUtil();
                    _instance.curUid = "";
                    _instance.userList = Lists.newArrayList();
                }
            }
        }
        return _instance;
    }

    public IFUser getCurUser() {
        return getUserByUid(curUid);
    }

    /**
     * The id is set first, so the save done by updateUser or addUser also stores it. A known user
     * is replaced in place; a new one is appended.
     */
    public void setCurUser(IFUser curUser) {
        setCurUid(curUser.getUserId());
        IFUser user = getUserByUid(curUser.getUserId());
        if (user != null) {
            updateUser(curUser);
        } else {
            addUser(curUser, 0);
        }
    }

    /**
     * Returns -1 when no account has the current id.
     */
    public int getCurUserIndex() {
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getUserId().equals(curUid)) {
                return i;
            }
        }
        return -1;
    }

    public IFUser getUserByIndex(int index) {
        return (index >= userList.size() || index < 0) ? null : userList.get(index);
    }

    /**
     * Returns null for an empty uid or an empty list, and otherwise the first account whose id
     * matches.
     */
    public IFUser getUserByUid(String uid) {
        if ((userList.size() <= 0) || TextUtils.isEmpty(uid)) {
            return null;
        }

        for (IFUser user : userList) {
            if (uid.equals(user.getUserId())) {
                return user;
            }
        }

        return null;

    }

    /**
     * Does nothing, and saves nothing, when the id is not in the list. Otherwise the entry is
     * replaced at the same position: with [A, B], updating B' finds index 1 and gives [A, B'].
     */
    public void updateUser(IFUser user) {
        int index = -1;
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getUserId().equals(user.getUserId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            addUser(user, index);
        }
    }

    /**
     * Removes only the first entry with a matching id.
     */
    private void removeUser(IFUser user) {
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getUserId().equals(user.getUserId())) {
                userList.remove(i);
                break;
            }
        }
    }

    /**
     * The index is used only when the id is already present; a new user is appended whatever the
     * index. With [A, B], addUser(B', 0) removes B and inserts at 0, giving [B', A].
     */
    public void addUser(IFUser user, int index) {
        IFUser u = getUserByUid(user.getUserId());
        if (u == null) {
            userList.add(user);
            saveData();
            return;
        }

        removeUser(u);
        userList.add(index, user);
        saveData();
    }

    public ArrayList<IFUser> getUserList() {
        return userList;
    }

    public String getCurUid() {
        return curUid;
    }

    public void setCurUid(String curUid) {
        this.curUid = curUid;
    }

    private String formatUserListToString() {
        return new Gson().toJson(getUserList());
    }

    private void initUserListFromString(String userListJson) {
        userList = new Gson().fromJson(userListJson, new TypeToken<ArrayList<IFUser>>() {
        }.getType());
    }

    /**
     * An empty current id or an empty list is not written, so the values stored before stay in
     * place. The SDK build is always written, and commit() writes synchronously.
     */
    public void saveData() {
        SharedPreferences.Editor editor = IFPreferencesUtil.getRCPreferenceEdit(context);

        if (!curUid.isEmpty()) {
            editor.putString("sdkCurUser", curUid);
        }

        if (userList.size() > 0) {
            editor.putString("sdkUserList", formatUserListToString());
        }

        editor.putString("sdkVersion", IFSdkVer.BUILD);

        editor.commit();
    }

    public void initData(Context context) {
        this.context = context;

        String usersStr = IFPreferencesUtil.getString(context, "sdkUserList", "");
        if (!usersStr.isEmpty()) {
            initUserListFromString(usersStr);
        }

        // A stored current id takes priority; the old per-field keys are read only when none is
        // stored.
        String sdkCurUser = IFPreferencesUtil.getString(context, "sdkCurUser", "");
        if (!sdkCurUser.isEmpty()) {
            setCurUid(sdkCurUser);
        } else {
            String lastUid = IFPreferencesUtil.getString(context, "LastUid", "");
            if (!lastUid.isEmpty()) {
                IFUser cuser = new IFUser();
                cuser.setUserId(lastUid);

                cuser.setEmail(IFPreferencesUtil.getString(context, "email", ""));

                cuser.setToken(IFPreferencesUtil.getString(context, "Token", ""));

                cuser.setLoginName(IFPreferencesUtil.getString(context, "LastLoginName", ""));

                cuser.setFormalBind(IFPreferencesUtil.getInt(context, "FormalBind", 0));

                cuser.setStatus(IFPreferencesUtil.getInt(context, "status", 0));

                // Old format: thirdNum entries under "third_0", "third_1" and so on, each with six
                // comma-separated fields (uid, channel, third-party uid, token, Base64 name,
                // email). Entries with empty text stay null in the array.
                int thirdNum = IFPreferencesUtil.getInt(context, "thirdNum", 0);
                if (thirdNum > 0) {
                    IFThirdAccount[] third = new IFThirdAccount[thirdNum];
                    for (int i = 0; i < thirdNum; i++) {
                        String text = IFPreferencesUtil.getString(context, "third_" + i, "");
                        if (!text.isEmpty()) {
                            // A limit of -1 keeps trailing empty fields: "u1,fb,123,tok,," splits
                            // into 6 parts, so index 5 exists, where the default limit would give
                            // only 4.
                            String[] textArray = text.split(",", -1);

                            third[i] = new IFThirdAccount();
                            third[i].setUid(textArray[0]);
                            third[i].setChannel(textArray[1]);
                            third[i].setThirdparty_uid(textArray[2]);
                            third[i].setThirdparty_token(textArray[3]);

                            String thirdName = textArray[4];
                            if (!thirdName.isEmpty()) {
                                // An empty name is kept as-is instead of being decoded.
                                thirdName = new String(Base64.decode(thirdName.getBytes(), Base64.NO_WRAP));
                            }

                            third[i].setThirdparty_name(thirdName);
                            third[i].setThirdparty_email(textArray[5]);

                        }
                    }
                    cuser.setThird(third);
                }

                // Saves in the new format before deleting the old keys, so on later starts
                // sdkCurUser is found and this conversion is skipped.
                setCurUser(cuser);
                cleanOldData();
            }
        }

    }

    private void cleanOldData() {

        SharedPreferences.Editor editor = IFPreferencesUtil.getRCPreferenceEdit(context);
        editor.remove("LastLoginName");
        editor.remove("LastUid");
        editor.remove("Token");

        editor.remove(IFConstant.pfLoginTypefb);
        editor.remove("thirdNum");
        editor.remove("third_0");

        editor.remove("FormalBind");
        editor.remove("email");
        editor.remove("status");

        editor.commit();
    }

}
