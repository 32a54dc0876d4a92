/*
 * Keeps one shared Session, reached through getInstance, holding what several screens use: the
 * current user, the chosen course, the curriculum being played, a download info, an opening
 * message and the application context. The screen size is read from the application context on
 * first use and cached, so setApplicationContext must run before getDisplay, the scale methods or
 * getRows. getRows turns the cached height into a page size. clearWhenClose drops the instance, so
 * the next getInstance builds an empty one.
 */
package com.zaldara.improvehexampoints;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.zaldara.improvehexampoints.bean.CurriculumsDetail;
import com.zaldara.improvehexampoints.bean.User;
import com.easefun.polyvsdk.bean.PolyvDownloadInfo;

/**
 * 会话类<br>
 * 会话期共有特征：<br>
 * 生命周期为app运行时期，进入app时创建会话，关闭app时销毁会话<br>
 * 用于持有当前会话频繁使用的对象，方便多个Fragment或者多个Activity调用<br>
 *
 */
public class Session {
	private String openMessage;
	private CoursesDetail coursesDetail;
	private CurriculumsDetail playingCurriculumsDetail;
	private Context applicationContext;
	private User curUser;
	private static Session instance;
	private static String tag = "Session";
	private Point dispay;
	/**
	 * Page size; every getRows call overwrites it from the screen height.
	 */
	private Integer rows = 10;
	private PolyvDownloadInfo polyvDownloadInfo;
	
	public String getOpenMessage() {
		return openMessage;
	}
	public void setOpenMessage(String openMessage) {
		this.openMessage = openMessage;
	}
	
	public CoursesDetail getCoursesDetail() {
		return coursesDetail;
	}
	public void setCoursesDetail(CoursesDetail coursesDetail) {
		this.coursesDetail = coursesDetail;
	}
	public CurriculumsDetail getPlayingCurriculumsDetail() {
		return playingCurriculumsDetail;
	}
	public void setPlayingCurriculumsDetail(CurriculumsDetail playingCurriculumsDetail) {
		this.playingCurriculumsDetail = playingCurriculumsDetail;
	}
	public Context getApplicationContext() {
		return applicationContext;
	}
	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}
	/**获取当前用户信息*/
	public User getCurUser() {
		return curUser;
	}
	/**获取点播缓存的下载信息 */
	public PolyvDownloadInfo getPolyvDownloadInfo() {
		return polyvDownloadInfo;
	}
	public void setPolyvDownloadInfo(PolyvDownloadInfo polyvDownloadInfo) {
		this.polyvDownloadInfo = polyvDownloadInfo;
	}
	/**当前用户token */
	public String getToken() {
		// Returns an empty string, never null, when no user is set or the user has no token.
		return (curUser != null && curUser.getToken() != null)?curUser.getToken():"";
	}
	/**设置当前用户 */
	public void setCurUser(User curUser) {
		this.curUser = curUser;
	}
	
	private Session() {
	}
	public static Session getInstance() {
		if(instance == null) {
			synchronized (Session.class) {
				if(instance == null) {
					instance = new Session();
				}
			}
		}
		return instance;
	}
	
	/**返回屏幕分辨率<br>
	 *（宽：取宽高中较小的像素值）<br>
	 *（高：取宽高中较大的像素值）<br>
	 **/
	public Point getDisplay() {
		// Computed once. If the lookup throws, the trace is printed and null is returned, and the
		// next call tries again.
		if(dispay == null) {
			try {

				Context ctx = this.applicationContext;
				WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				// 屏幕实际高度（单位：px）
				int rawHeight = display.getHeight();
				// 屏幕实际宽度（单位：px）
				int rawWidth = display.getWidth();
				
				// Orientation is normalised so x is always the shorter side and y the longer: a
				// 1920x1080 landscape screen is stored as (1080, 1920).
				if(rawWidth <= rawHeight) {
					dispay = new Point(rawWidth, rawHeight);
				}else {
					dispay = new Point(rawHeight, rawWidth);
				}

				Log.i(tag, "取到屏幕实际高度（rawHeight）:"+ dispay.y + "\n" +
						"取到屏幕实际宽度（rawWidth）:"+ dispay.x);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dispay;
	}
	
	/**返回屏幕比例W,以720为基准 */
	public double getDisplayScaleW() {
		Point p = getDisplay();
		// With x = 1080 this gives 1080 / 720 = 1.5.
		return p.x / 720d;
	}
	
	/**返回屏幕比例H,以1280为基准 */
	public double getDisplayScaleH() {
		Point p = getDisplay();
		return p.y / 1280d;
	}
	
	/**根据屏幕高度返回加载行数 */
	public Integer getRows() {
		getDisplay();
		Integer result;
		try {
			// Thresholds on the long side: a height of 1920 gives 20 rows, 1280 gives 16, 854
			// gives 10, and anything below 800 gives 8. The rows field is updated as well.
			if(dispay.y >= 1600) {
				rows = 20;
			}else if(dispay.y >= 1000) {
				rows = 16;
			}else if(dispay.y >= 800) {
				rows = 10;
			}else if(dispay.y >= 640) {
				rows = 8;
			}else{
				rows = 8;
			}
			result = rows;
		} catch (Exception e) {
			result = 20;
		}
		
		return result;
	}
	/**设置加载行数 */
	public void setRows(Integer rows) {
		this.rows = rows;
	}
	
	/**释放会话(关闭app时调用)*/
	public void clearWhenClose() {
		// Only the static reference is cleared. A later getInstance returns a fresh Session with
		// no user, no context and no cached screen size.
		instance = null;
	}
}
