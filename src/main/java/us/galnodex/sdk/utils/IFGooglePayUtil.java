/*
 * Keeps a local SQLite record of in-app purchases so that those not yet confirmed by the server
 * can be sent again. addPurchaseData stores a purchase with status 0. checkUnConfirmPurchaseData
 * reads every status-0 row for a user and posts each one through IFOrderRequests.confirmOrder. A
 * parsed response marks the row status 1 by order id and, when its error code is 0, emits an
 * if_purchase event. init must run first: until it has, every database method silently does
 * nothing.
 */
package us.galnodex.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;

import us.galnodex.sdk.apis.IFOrderRequests;
import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.events.IFSdkEvents;
import us.galnodex.sdk.pojo.IFGooglePay;
import us.galnodex.sdk.pojo.IFGooglePayParams;
import us.galnodex.utils.IFDeviceUtil;
import us.galnodex.utils.IFJsonUtil;

public class IFGooglePayUtil {
    private static final String IAP_DATABASE_NAME = "pfsdkdata.db";
    private static final String IAP_TABLE_NAME = "tb_iap_transaction";
    private static final String TAG = IFGooglePayUtil.class
            .getSimpleName();
    /**
     * Double-checked locking. volatile makes other threads see a fully built instance.
     */
    private static volatile IFGooglePayUtil _instance = null;
    private IAPSQLiteOpenHelper iapSQLiteOpenHelper;
    private Context context;
    /**
     * Guards every database method. Only init sets it, and nothing resets it.
     */
    private boolean inited = false;

    public static IFGooglePayUtil getInstance() {
        if (_instance == null) {
            synchronized (IFGooglePayUtil.class) {
                if (_instance == null) {
                    _instance = new IFGooglePayUtil();
                }
            }
        }
        return _instance;
    }

    /**
     * Later calls are ignored, so the first context passed is kept for the helper and for the
     * package lookup in doConfirmPurchaseData.
     */
    public void init(Context context) {
        if (inited) return;
        this.context = context;
        iapSQLiteOpenHelper = new IAPSQLiteOpenHelper(this.context);
        inited = true;
    }

    public void addPurchaseData(IFGooglePayParams purchaseData) {
        if (inited) {
            try {
                // Writes go through getReadableDatabase, which on Android returns the writable
                // database unless it can only be opened read-only.
                SQLiteDatabase database = iapSQLiteOpenHelper.getReadableDatabase();
                // New rows start at status 0, meaning unconfirmed. Because orderId is UNIQUE,
                // inserting an order id already stored throws, and the exception is only logged,
                // so the first stored row is kept.
                database.execSQL(
                        "INSERT INTO " + IAP_TABLE_NAME + " " +
                                "(uid,serverId,cpOrderId,gameGoodsId,goodsPrice,goodsPriceUnit,extData,orderId,purchaseData,purchaseCode,status) " +
                                "VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{purchaseData.getUid(), purchaseData.getServerId(), purchaseData.getCpOrderId(),
                                purchaseData.getGameGoodsId(), purchaseData.getGoodsPrice(), purchaseData.getGoodsPriceUnit(),
                                purchaseData.getExtData(), purchaseData.getOrderId(), purchaseData.getPurchaseData(),
                                purchaseData.getPurchaseCode(), 0});
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    public void updatePurchaseData(String transactionId) {
        if (inited) {
            try {
                SQLiteDatabase database = iapSQLiteOpenHelper.getReadableDatabase();
                // Sets status 1 on the row whose orderId matches. An unknown or null id changes no
                // row.
                database.execSQL("UPDATE " + IAP_TABLE_NAME + " SET status=? WHERE orderId=?", new Object[]{1, transactionId});
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    public void checkUnConfirmPurchaseData(String uid) {
        if (inited) {
            try {
                SQLiteDatabase database = iapSQLiteOpenHelper.getReadableDatabase();
                // Only rows for this uid that are still at status 0 are read.
                Cursor cursor = database.rawQuery("SELECT * FROM " + IAP_TABLE_NAME + " WHERE uid=? and status=0",
                        new String[]{uid});
                // Each row is rebuilt into a params object and sent for confirmation. Rows stay at
                // status 0 until a confirm response is handled, so a repeated call before then
                // sends them again.
                while (cursor.moveToNext()) {
                    IFGooglePayParams purchaseData = new IFGooglePayParams();
                    purchaseData.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    purchaseData.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
                    purchaseData.setCpOrderId(cursor.getString(cursor.getColumnIndex("cpOrderId")));
                    purchaseData.setGameGoodsId(cursor.getString(cursor.getColumnIndex("gameGoodsId")));
                    purchaseData.setGoodsPrice(cursor.getFloat(cursor.getColumnIndex("goodsPrice")));
                    purchaseData.setGoodsPriceUnit(cursor.getString(cursor.getColumnIndex("goodsPriceUnit")));
                    purchaseData.setExtData(cursor.getString(cursor.getColumnIndex("extData")));
                    purchaseData.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
                    purchaseData.setPurchaseData(cursor.getString(cursor.getColumnIndex("purchaseData")));
                    purchaseData.setPurchaseCode(cursor.getString(cursor.getColumnIndex("purchaseCode")));
                    doConfirmPurchaseData(purchaseData);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Builds the confirm request from the stored row, except that userId and access_token come
     * from the current logged-in user rather than the row's uid.
     */
    private void doConfirmPurchaseData(IFGooglePayParams paymentParams) {
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", IFUserDataUtil.getInstance().getCurUid());
        params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
        params.put("orderId", paymentParams.getOrderId());
        params.put("payStatus", "0");
        params.put("goodsId", paymentParams.getGameGoodsId());
        params.put("transactionNumber", paymentParams.getPurchaseCode());
        // String.valueOf turns a null purchaseData into the text "null" instead of leaving the
        // value out.
        params.put("purchaseData", String.valueOf(paymentParams.getPurchaseData()));
        params.put("package", IFDeviceUtil.getPackageName(context));
        params.put("access_token", IFUserDataUtil.getInstance().getCurUser().getToken());

        IFOrderRequests.confirmOrder(params, new IFCallback.HttpCallback() {
            @Override
            public void success(String response) {
                IFGooglePay output = IFJsonUtil.fromJson(
                        response, IFGooglePay.class);
                // A null parse result leaves the row at status 0 for the next check.
                if (null != output) {
                    // The row is marked confirmed using the order id returned by the server,
                    // before the error code is checked and whatever its value.
                    IFGooglePayUtil.getInstance().updatePurchaseData(output.getOrderId());
                    // Only error code 0 reports the purchase event, with the server price as text,
                    // the locally stored currency unit and the server's goods id.
                    if (output.getErrorCode() == 0) {
                        IFSdkEvents.send(context, "if_purchase", String.valueOf(output.getPrice()),
                                paymentParams.getGoodsPriceUnit(), output.getGoodsId());
                    }
                }
            }

            @Override
            public void failed(IOException ex) {
            }
        });
    }

    /**
     * Opens the purchase database. Its version is 1, so onUpgrade runs only if that number is
     * raised.
     */
    private class IAPSQLiteOpenHelper extends SQLiteOpenHelper {
        public IAPSQLiteOpenHelper(Context context) {
            super(context, IAP_DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // status holds 0 for unconfirmed and 1 for confirmed. The UNIQUE constraint on orderId
            // is what makes a duplicate addPurchaseData fail.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + IAP_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid VARCHAR(10)," +
                    "serverId INTEGER," +
                    "cpOrderId VARCHAR(255)," +
                    "gameGoodsId VARCHAR(255)," +
                    "goodsPrice FLOAT," +
                    "goodsPriceUnit VARCHAR(10)," +
                    "extData TEXT," +
                    "orderId VARCHAR(32) UNIQUE," +
                    "purchaseData TEXT," +
                    "purchaseCode VARCHAR(255)," +
                    "status INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Upgrading drops the table, discarding any unconfirmed purchases it held.
            database.execSQL("DROP TABLE IF EXISTS " + IAP_TABLE_NAME);
            onCreate(database);
        }
    }
}
