/*
 * Android service that keeps a queue of push notification definitions received as JSON, shows them
 * as system notifications under per-message limits, and saves each raw JSON response in a local
 * table so the queue can be rebuilt on the next start. Messages enter in three ways: pullMsg (a
 * throttled request to the pushMsg method), addAppMsgPush, or the table reload in onStartCommand.
 * All three go through addPushTask, which also takes the poll and display intervals from the
 * response. A Timer started in onStartCommand calls processPushTask, which shows at most one due
 * message per display interval, moving round-robin through the list. Every piece of state is
 * static, so the static entry points work without a bound instance, but they need context set
 * first by onCreate, setContent or addAppMsgPush.
 */
package com.zm.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.zm.aee.AEEToast;
import com.zm.download.AEEDownloadManager;
import com.zm.push.datebase.DBHelper;
import com.zm.push.jsonrpc.JsonBean;
import com.zm.push.util.DataMode;
import com.zm.push.util.LogUtil;
import com.zm.push.util.ToolUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService extends Service {
	public static final String PUSHMSG_METHOD = "pushMsg";
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Context used for requests, the database helper and PendingIntents; onCreate, setContent and
	 * addAppMsgPush each overwrite it, so the last caller wins.
	 */
	private static Context context;
	private static SharedPreferences prefs;
	/**
	 * A null value means no schedule is running; onStartCommand creates a timer only in that case,
	 * so repeated starts do not stack timers.
	 */
	private static Timer mTimer;

	private static int mTimerInterval = 30;
	/**
	 * Minimum seconds between two pullMsg requests; a positive req_interval in a response replaces
	 * it.
	 */
	private static int mReqInterval = 5; //默认5秒请求一次
	/**
	 * Minimum seconds between two display rounds in processPushTask; a positive show_interval in a
	 * response replaces it.
	 */
	private static int mShowInterval = 7200; //默认2小时
	/**
	 * Wall-clock milliseconds of the last pull; 0 makes the next pullMsg request at once.
	 */
	private static long mReqTimeTick = 0;
	/**
	 * Wall-clock milliseconds of the last display round; 0 lets the first timer tick show
	 * immediately.
	 */
	private static long mShowTimeTick = 0;
	/**
	 * Sent as lastUpdate with each pull and replaced by the lastUpdate of each parsed response.
	 */
	private static String mLastUpdateTime = "";
	/**
	 * Shared between the timer thread and the static entry points; processPushTask walks it
	 * round-robin using mShowListIndex.
	 */
	private static List<PushMessage> mPushMessageList = new ArrayList<PushMessage>();
	private static int mShowListIndex = 0;
	/**
	 * Notification id given to each parsed message, counting up from 2000; a positive seqid
	 * replaces it in addTheOneTask.
	 */
	private static int mIdIndex = 2000;
	private static int mUserID = 0;
	private static DBHelper mDbHelper = null;
	private static AEEDownloadManager mDownloadMgr = null;
	/**
	 * Context kept for the toast runnable posted by startDownload.
	 */
	private static Context mCtx = null;
	public static NotificationManager manager;
	

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("aee", "onBind:" + mBinder);
		return mBinder;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("aee", "Service onCreate");
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Only the in-memory list is cleared; the stored rows stay, so the next onStartCommand
		// reloads them.
		mPushMessageList.clear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Each start sends an empty lastUpdate on the next pull.
		mLastUpdateTime = "";
		LogUtil.i("onStartCommand:mLastUpdateTime = ", mLastUpdateTime);
		if (mTimer == null) {
			PostInfoTask task = new PostInfoTask();
			// The first run comes after 6000 ms, then every mTimerInterval * 1000 = 30000 ms.
			mTimer = new Timer();
			LogUtil.i("开启了定时器功能");
			// 每30秒为一个周期进行操作
			mTimer.schedule(task, 6 * 1000, mTimerInterval * 1000);
		}

		//把上次请求时间往前推50到100秒
		Random rng = new Random();
		// nextInt(50) gives 0..49, so the tick is moved 50 to 99 seconds into the past; with the
		// default 5-second interval the next pullMsg requests at once.
		mReqTimeTick = System.currentTimeMillis() - ((rng.nextInt(50)+50)*1000);
		LogUtil.i("onStartCommand:mReqTimeTick:"+mReqTimeTick);
		
		loadPushMsgFromDb();
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Zeroing the tick makes the next pullMsg request regardless of mReqInterval.
	 */
	public static void setmReqTimeTick() {
		mReqTimeTick = 0;
	}

	private class PostInfoTask extends TimerTask {

		@Override
		public void run() {
			long timeTick = System.currentTimeMillis();
			processPushTask(timeTick);

		}

	}

	public class LocalBinder extends Binder {
		NoticeService getService() {
			return NoticeService.this;
		}
	}

	/**
	 * The tick is recorded before the request, so a failed request also waits a full interval.
	 * Example with interval 5: last tick 100000, cur 104000 gives 4000 < 5000 and returns; at
	 * 105000 it proceeds.
	 */
	private void pullMsg(long curTick) {
		LogUtil.i("period request=" + mReqTimeTick + " interval=" + mReqInterval);
		if ((mReqTimeTick == 0) || ((curTick - mReqTimeTick) >= (mReqInterval * 1000))) {
			mReqTimeTick = curTick;
		} else {
			return;
		}

		// If building the parameters throws, the exception is only printed and the request is
		// still attempted.
		JSONObject params = null;
		try {
			params = DataMode.getBaseJsonObject(context);
			params.put("lastUpdate", String.valueOf(mLastUpdateTime));
			params.put("userid", mUserID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			String responseString = DataMode.getRequest(context, PUSHMSG_METHOD, params);
			// Any response containing "error" anywhere is treated as a failure, and nothing is
			// parsed or stored.
			if (responseString == null || responseString.length() == 0 || responseString.indexOf("error") >= 0) {
				LogUtil.i("TAG", "sendRequest error:" + responseString);
				return;
			}
			JsonBean jsonBean = new JsonBean(responseString);
			// The raw response's hashCode is also the key addPushMsgToDb stores, so messages
			// parsed here can later delete that same row.
			addPushTask(jsonBean,responseString.hashCode(),false);
			addPushMsgToDb(responseString);
		} catch (Exception e) {
			Log.e("TAG", "getBaseJsonObject error" + e);
		}

	}

	/**
	 * Types 0 to 3 each choose what a tap does; for any other type the notification is built but
	 * never posted. When bDelete is true, the message's stored row is removed after posting.
	 */
	private void initNotify(PushMessage msg, boolean bDelete) {
		Notification notification = new Notification();
		// FLAG_AUTO_CANCEL is always set, so a tap dismisses the notification; FLAG_NO_CLEAR
		// additionally keeps it when the user clears all.
		if ( msg.mCanClear == false ) {
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = msg.mTickerText;
		notification.audioStreamType = -1;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		// A value above 1 is used as the icon resource id; otherwise the app icon is used, and the
		// built-in star drawable is the fallback when that is not positive.
		if (msg.mIcon > 1) {
			notification.icon = msg.mIcon;
		} else {
			int iconID = 0;
			if ( context == null) {
				Log.i("aee","initNotify context null");
			} else {
				Log.i("aee","initNotify icon id:"+ context.getApplicationInfo().icon);
			}
			if ( context != null) {
				iconID = context.getApplicationInfo().icon;
			}
			if ( iconID <= 0 ) {
				iconID = android.R.drawable.btn_star_big_on;
			}
			notification.icon =   iconID;
		}

		// The tap sends a broadcast limited to this package, carrying the url, title and the
		// package name's hash; the request code msg.mId keeps each message's PendingIntent
		// separate so their extras are not merged.
		if (msg.mType == 0) {
			Intent intent = new Intent();
			String strPackname = "";
			if ( context != null )
				strPackname = context.getPackageName();
			intent.putExtra("packnamehashcode", strPackname.hashCode());
			intent.setAction("User.action.StartDownload");
			if (strPackname.length() > 0)
				intent.setPackage(strPackname);
			intent.putExtra("url", msg
					.mContentIntent);
			intent.putExtra("title", msg.mTickerText);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					msg.mId, intent, 0);
			notification.setLatestEventInfo(this, msg.mContentTitle,
					msg.mContentText, pendingIntent);
			// Cancelling first means a message with an already shown id is posted anew rather than
			// updated in place.
			manager.cancel(msg.mId);
			manager.notify(msg.mId, notification);
			LogUtil.i("nofitfy type:" + msg.mType + "download:" + msg.mContentIntent);
		} else if (msg.mType == 1) {
			// The tap opens the launcher entry, or the class named by contentIntent inside this
			// package when one is given.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			if (msg.mContentIntent != null && msg.mContentIntent.length() > 0) {
				intent.setClassName(context, msg.mContentIntent);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// 当前APP打开
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			manager.cancel(msg.mId);
			// 加载监听
			notification.setLatestEventInfo(context, msg.mContentTitle,
					msg.mContentText, pendingIntent);
			// 加载显示
			manager.cancel(msg.mId);
			manager.notify(msg.mId, notification);
			LogUtil.i("nofitfy type:" + msg.mType + "startactivity:" + msg.mContentIntent);
		} else if (msg.mType == 2) {
			// Same as type 0 except for the ShowWebView action and no activity flags.
			Intent intent = new Intent();
			String strPackname = "";
			if ( context != null )
				strPackname = context.getPackageName();
			intent.putExtra("packnamehashcode", strPackname.hashCode());
			intent.setAction("User.action.ShowWebView");
			if (strPackname.length() > 0)
				intent.setPackage(strPackname);
			intent.putExtra("url", msg
					.mContentIntent);
			intent.putExtra("title", msg.mTickerText);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					msg.mId, intent, 0);
			notification.setLatestEventInfo(this, msg.mContentTitle,
					msg.mContentText, pendingIntent);
			manager.cancel(msg.mId);
			manager.notify(msg.mId, notification);
			LogUtil.i("nofitfy type:" + msg.mType + "showweb:" + msg.mContentIntent);
		} else if (msg.mType == 3) {
			// 广播方式发送
			Intent intent = new Intent();
			// The broadcast intent has no action, package or extras, so this type only informs.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					msg.mId, intent, 0);
			notification.setLatestEventInfo(this, msg.mContentTitle,
					msg.mContentText, pendingIntent);
			manager.cancel(msg.mId);
			manager.notify(msg.mId, notification);
			LogUtil.i("nofitfy type:" + msg.mType + "just tip:" + msg.mContentText);
		}
		
		// processPushTask passes false and deletes the row itself once the show limit is reached.
		if (bDelete)
			delPushMsgFromDb(msg.mHashCode);

	}

	/**
	 * A seqid of 0 never counts as present; its continue ends the loop because the while (false)
	 * condition is false. Otherwise it does a linear search for an equal mSeqID.
	 */
	private static boolean checkIsExsitTask(int seqid) {
		boolean flg = false;
		
		do {
			if ( seqid == 0) {
				flg = false; 
				continue;
			}
			if ( mPushMessageList != null && mPushMessageList.size() > 0) {
				for (int i = 0; i < mPushMessageList.size(); i++) {
					PushMessage msg = mPushMessageList.get(i);
					if ( msg.mSeqID == seqid) {
						flg = true;
						break;
					}
				}
			}
		} while (false);
		return flg;
	}

	/**
	 * A positive seqid becomes the notification id, so a newer version replaces the same
	 * notification. The first list entry with the same seqid is removed, and its stored row is
	 * deleted unless loading at start (bInit). For a non-null message it always appends and
	 * returns true.
	 */
	private static boolean addTheOneTask(PushMessage msg,boolean bInit) {
		boolean flg = false;

		if ( msg == null ) {
			return false;
		}
		
		if ( msg.mSeqID > 0 ) {
			msg.mId = msg.mSeqID; 
		}
		
		if ( mPushMessageList != null && mPushMessageList.size() > 0) {
			for (int i = 0; i < mPushMessageList.size(); i++) {
				PushMessage t = mPushMessageList.get(i);
				if (t.mSeqID == msg.mSeqID) {
					mPushMessageList.remove(i);
					if (bInit == false)
						delPushMsgFromDb(t.mHashCode);
					break;
				}
			}
		}

		mPushMessageList.add(msg);
		flg = true;
		return flg;
	}

	/**
	 * A non-numeric req_interval or show_interval makes parseInt throw; the outer catch then ends
	 * parsing, so pushList is skipped. Intervals that are not positive keep their old values.
	 */
	private static void addPushTask(JsonBean jsonBean,int hashcode,boolean bInit) {

		try {
			do {
				if (jsonBean.isEmpty()) {
					break;
				}
				String lastUpdateTime = String.valueOf(jsonBean
						.get("lastUpdate"));
				if (lastUpdateTime != null && lastUpdateTime.length() > 0) {
					mLastUpdateTime = lastUpdateTime;
				}

				int reqInterval = Integer.parseInt( String.valueOf(jsonBean.get("req_interval")));
				if ( reqInterval > 0 ) {
					mReqInterval = reqInterval;
				}
				int showInterval = Integer.parseInt( String.valueOf(jsonBean.get("show_interval")));
				if ( showInterval > 0 ) {
					mShowInterval = showInterval;
				}
				
				JsonBean contentJson = new JsonBean(jsonBean.get("pushList")
						.toString());

				if (contentJson.isList()) {
					JSONArray arr = contentJson.getArray();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						PushMessage msg = new PushMessage();
						// Defaults before parsing: seqid 0 and a fresh id from the counter; every
						// message shares the response hash.
						msg.mSeqID = 0;
						msg.mId = mIdIndex++;
						msg.mHashCode = hashcode;
						// If one field fails, the remaining fields keep their defaults, but the
						// message is still queued below.
						try {

							int canClear =  Integer.parseInt(String.valueOf(obj.get("canClear")));
							if ( canClear > 0 ) {
								msg.mCanClear = true;
							} else
								msg.mCanClear = false;
							msg.mType = Integer.parseInt(String.valueOf(obj
									.get("type")));
							msg.mIcon = Integer.parseInt(String.valueOf(obj
									.get("icon")));
							msg.mTickerText = String.valueOf(obj
									.get("tickerText"));
							msg.mContentTitle = String.valueOf(obj
									.get("contentTitle"));
							msg.mContentText = String.valueOf(obj
									.get("contentText"));
							msg.mContentIntent = String.valueOf(obj
									.get("contentIntent"));
							
							msg.mShowTimes = Integer.parseInt(String.valueOf(obj
									.get("show_times")));
							msg.mShowBegin = String.valueOf(obj
									.get("show_begin"));
							msg.mShowEnd = String.valueOf(obj
									.get("show_end"));
							msg.mDayShowBegin = String.valueOf(obj
									.get("day_show_begin"));
							msg.mDayShowEnd = String.valueOf(obj
									.get("day_show_end"));
							
							msg.mDayShowTimes = Integer.parseInt(String.valueOf(obj
									.get("day_show_times")));
							msg.mMonthShowTimes = Integer.parseInt(String.valueOf(obj
									.get("month_show_times")));
							
							// The seqid is parsed last, so an earlier failure leaves it at 0.
							if ( obj.get("seqid") != null) {
								msg.mSeqID = Integer.parseInt(String.valueOf(obj.get("seqid")));
							} 
						} catch (Exception e) {						
							e.printStackTrace();
						}
						// Messages with seqid 0 are always appended, even as duplicates; the
						// others replace an earlier entry with the same seqid.
						if ( msg.mSeqID == 0) {
							mPushMessageList.add(msg);
						} else {
							addTheOneTask(msg,bInit);
						}
					}

				} else {
					LogUtil.i("TAG", "pushList is NULL");
				}
			} while (false);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * The show tick advances even when nothing turns out to be due, so the next attempt waits a
	 * full interval. Example: with 7200 s, calls within 7,200,000 ms of the last round return at
	 * once. Otherwise it scans at most one full pass from mShowListIndex and shows at most one
	 * message.
	 */
	private void processPushTask(long timeTick) {

		if ( mShowTimeTick ==0 || ( (timeTick-mShowTimeTick) >= (mShowInterval*1000) ) ) {
			mShowTimeTick = timeTick;
		} else {
			Log.i("aee","undo processPushTask size: " +mPushMessageList.size()+ " tick:"+timeTick+"-"+mShowTimeTick+"="+(timeTick-mShowTimeTick)+" intval <"+mShowInterval+" s ");
			return;
		}
		
		// Counts visited entries so the scan stops after one pass over the list.
		int cntIdx = 0;
		Log.i("aee", "do processPushTask size:" + mPushMessageList.size());
		do {
			if ( mPushMessageList.size() <= 0) {
				break;
			}
			if ( cntIdx >= mPushMessageList.size() ) {
				break;
			}
			cntIdx++;
			
			if (mShowListIndex >= mPushMessageList.size()) {
				mShowListIndex = 0;
			}
			PushMessage msg = mPushMessageList.get(mShowListIndex);
			//检查日的设置
			int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)+1;//day 是用于清除每日的统计数
			if ( day != msg.mDay ) {
				msg.mDay = day;
				msg.mDayShowIndex = 0;
			}
			
			//检查月的设置
			int month = Calendar.getInstance().get(Calendar.MONTH)+1; //当前时间 返回的是0-11的数字 month 是用于清除每月的统计数
			if ( month != msg.mMonth ) {
				msg.mMonth = month;
				msg.mMonthShowIndex = 0;
			}
			//检查事件是否有效1
			String data = new SimpleDateFormat("yyyy-MM-dd")
					.format(Calendar.getInstance().getTime());
			// Dates compare as strings; zero-padded yyyy-MM-dd order matches date order. Before
			// show_begin, the message is skipped.
			if (data.compareTo(msg.mShowBegin) < 0) {

				mShowListIndex++;
				continue;
			}

			//检查事件是否有效2
			if (data.compareTo(msg.mShowEnd) > 0) {
				// Past show_end, the message leaves the list but its row stays; the index then
				// points at the next entry, and cntIdx is reduced because the list shrank.
				if ( mShowListIndex >= 0 && mShowListIndex < mPushMessageList.size())
				{
				    mPushMessageList.remove(mShowListIndex);
				    --cntIdx;
				}
				continue;
			}

			//检查当日有效时间是否正确
			String time = new SimpleDateFormat("HH:mm:ss")
					.format(Calendar.getInstance().getTime());
			//满足条件就显示出通知
			if ((msg.mDayShowIndex < msg.mDayShowTimes)
					&& (msg.mMonthShowIndex < msg.mMonthShowTimes)
					&& (msg.mShowIndex < msg.mShowTimes)
					&& (time.compareTo(msg.mDayShowBegin) >= 0)
					&& (time.compareTo(msg.mDayShowEnd) <= 0)) {

				// A message is shown only while all three counters are below their limits and the
				// HH:mm:ss time lies within the daily window, ends included. Example: with
				// show_times 3, the third showing reaches the limit and removes the message.
				msg.mDayShowIndex++;
				msg.mMonthShowIndex++;
				msg.mShowIndex++;
				initNotify(msg,false);
				//管理当前任务task
				if (msg.mShowIndex == msg.mShowTimes) {
					// The row holds the whole response, so other messages from that response stay
					// in memory but are not reloaded on a later start.
					mPushMessageList.remove(mShowListIndex);
					Log.i("aee","remove push task");
					delPushMsgFromDb(msg.mHashCode);
				} else {
					// The next round starts from the following message.
					mShowListIndex++;
				}
				break;
			}
			mShowListIndex++;
		} while (true);

	}

	/**
	 * Returns the text after the last '/' (or '\\' if there is none) only when ".apk" occurs;
	 * otherwise it returns "". Example: "dir/app.apk" gives startIdx 3, so the result is
	 * "app.apk"; a separator at index 0 also gives "".
	 */
	private static String getSaveAsName(String strUrl) {
		String saveas = "";

		do {
			if (strUrl == null)
				break;
			if (strUrl.lastIndexOf(".apk") < 0)
				break;

			int startIdx = strUrl.lastIndexOf("/");
			if (startIdx < 0)
				startIdx = strUrl.lastIndexOf("\\");
			if (startIdx > 0) {
				saveas = (String) strUrl.subSequence(startIdx + 1,
						strUrl.length());
			}
		} while (false);

		return saveas;
	}

	/**
	 * Gets the download manager singleton lazily, queues the URL into the push APK directory under
	 * the derived file name, and then announces it with a toast.
	 */
	public static void startDownload(Context context,String content_url,String title) {
		if ( mDownloadMgr == null ) {
			mDownloadMgr = AEEDownloadManager.GetInstance(context);
		}
		mCtx = context;
		do {
			if ( mDownloadMgr == null || mCtx == null )
				break;
			String saveDir = ToolUtils.getPushApkDir(context);
			String savaAs = getSaveAsName(content_url);
			mDownloadMgr.AddDownload(content_url, saveDir, title, savaAs, 1, "");
			// A Handler on the main looper runs the toast on the UI thread from any calling
			// thread.
			Handler toast_handle = new Handler(context.getMainLooper());// 开启线程的toast
			Runnable toast_runnable = new Runnable() {
				@Override
				public void run() {
					AEEToast.getToast(mCtx.getApplicationContext(), "加入下载队列", Toast.LENGTH_SHORT).show();
				}
			};
            toast_handle.post(toast_runnable);
		} while (false);

	}

	/**
	 * Works like pullMsg's response handling for a JSON string the caller supplies; context is set
	 * first because the database helper needs it.
	 */
	public static void addAppMsgPush(Context ctx,String strJson) {
		
		context = ctx;
		JsonBean jsonBean = new JsonBean(strJson);
		addPushTask(jsonBean,strJson.hashCode(),false);
		addPushMsgToDb(strJson);	
	}

	/**
	 * Sent as userid with the next pull.
	 */
	public static void registerUserID(int userid) {
		mUserID = userid;
	}
	
	/**
	 * Reads every row of pmsg, where column 1 is the hash and column 2 the raw JSON, and parses
	 * each with bInit true so replacements do not delete rows. Returns the number of rows parsed.
	 */
	private static int  initPushMsgDb() {
		int count = 0;
		
		if ( mDbHelper == null)
			mDbHelper = new DBHelper(context); 
		
		if ( mDbHelper == null)
			return count;
		
		mDbHelper.open();
		String sql = "select * from pmsg";
	    Cursor cur =  mDbHelper.query(sql, null);
        while ( cur.moveToNext()) {
        	String pushMsg = cur.getString(2);
			int hashcode = cur.getInt(1);
			// A row whose messages are held already (sent just before this start, or a second start) is not added again.
			boolean held = false;
			for (int i = 0; i < mPushMessageList.size(); i++) {
				if (mPushMessageList.get(i).mHashCode == hashcode) held = true;
			}
			if (held) continue;
			JsonBean jsonBean = new JsonBean(pushMsg);
			Log.i("aee","load from db:"+pushMsg);
			addPushTask(jsonBean,hashcode,true);
			++count;
        }
        cur.close();
       // Each database method opens and closes the helper around its own work.
       mDbHelper.close();
       
       return count;
	}
	
	private static void loadPushMsgFromDb() {
		  int count = initPushMsgDb(); 
		  Log.i("aee","loadPushMsgFromDb count:"+count);
	}
	/**
	 * The stored hash is pushmsg.hashCode(), the same value callers give addPushTask, so
	 * delPushMsgFromDb can find the row. A null string is skipped.
	 */
	private static void addPushMsgToDb(String pushmsg) {
		
		if ( mDbHelper == null)
			mDbHelper = new DBHelper(context); 
		
		if ( mDbHelper == null)
			return;
		
		do {
		   if ( pushmsg == null )
			   break;
		   
		   mDbHelper.open();
		   ContentValues values = new ContentValues();
		   values.put("msg_hashcode", pushmsg.hashCode());
		   values.put("msg_content", pushmsg);
		   mDbHelper.insert(values);
		   Log.i("aee","insert to db:"+pushmsg.hashCode()+"content:"+pushmsg);
		   mDbHelper.close();
		} while (false);
		
	}
	/**
	 * Identical responses share a hash, so all their rows are deleted together; nothing happens if
	 * the helper has not been created yet.
	 */
	private static void delPushMsgFromDb(int hashcode) {
	    String strHashCode = String.valueOf(hashcode);
		if ( mDbHelper != null ) {
			  mDbHelper.open();
			  int ret = mDbHelper.delete("msg_hashcode=?",  new String[]{strHashCode} );
			  Log.i("aee","delPushMsgFromDb hashcode:"+hashcode+"ret:"+ret);
			  mDbHelper.close();
		}
	}
	/**
	 * A null where clause deletes every row.
	 */
	private static void clearPushMsgDb() {
		if ( mDbHelper != null ) {
			  mDbHelper.open();
			  mDbHelper.delete(null, null);
			  mDbHelper.close();
		}
	}

	/**
	 * Sets the context used for requests and database access before the service's onCreate has
	 * run.
	 */
	public static void setContent(Context ctx) {

		context = ctx;
	}
}
