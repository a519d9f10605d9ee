/*
 * Parses the JSON body of a heartbeat response and turns it into update, notice, image and session
 * state. parse() resets every result field and then reads the top-level "code", "msg" and "data".
 * It hands "data.app" to parseApp and "data.client" to parseClient, which fan out to the image,
 * notice and upgrade readers. All of these methods write into the shared fields and urlBuilder, so
 * they are only meaningful as steps of a parse() call. Image and notice changes are compared
 * against values kept in AppAdapter, and UsrInfo login and pay flags are set from the final code.
 */
package app.heart;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 心跳检测-解析器#
 */
public final class HeartParser
{
	/**
	 * Milliseconds from the server's current time to token expiry, less a two-minute margin when
	 * the gap is larger than that; set only by parseClient, 0 otherwise.
	 */
	public long						duration;
	public String					notice;
	/**
	 * Set to -2 by parse() and kept at that value when a notice object has no "time"; set to 0
	 * when "time" is present but not numeric.
	 */
	public long						noticeTime;
	public ArrayList				urls;
	public ArrayList				updates;
	/**
	 * Set by parseClient when the token has already expired and by parse() for any code outside
	 * the success set other than 10017.
	 */
	public boolean					restart;
	public boolean					imgUpdated;
	public boolean					noticeUpdated;
	
	/**服务器返回的message*/
	public String					message;
	
	/**服务器返回的code，初始化为-1*/
	public int						code				= -1;
	
	/**本包名*/
	public String					packageName;
	/**版本号*/
	public int						verCode;
	/**升级的url*/
	public String					upgradeUrl;
	
	/**图片数量*/
	public int						imgCount;
	
	/**URL构建器*/
	public StringBuilder			urlBuilder;
	
	/**上下文实例*/
	public Context					context;
	/**数据适配实例*/
	public AppAdapter				appAdapter;
	
	/**日期文本对象*/
	public SimpleDateFormat			dateFormat;
	
	/**
	 * @param context
	 *            传递构建参数#
	 */
	public HeartParser(Context context)
	{
		packageName = context.getPackageName();
		verCode = Utils.getVerCode(context, packageName);
		
		this.context = context;
		// updates is not created here, so getUpdates returns null until the first parse() call.
		urls = new ArrayList();
		urlBuilder = new StringBuilder();
		appAdapter = AppAdapter.getInstance(context);
		
		// Only used to format debug log lines in parseClient.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * @return 距离到期的时长#
	 */
	public final long getDuration()
	{
		return duration;
	}
	
	/**
	 * @return 图片集合列表#
	 */
	public final List<String> getUrls()
	{
		// Returns the live list, which parse() empties and replaces on the next call.
		return urls;
	}
	
	/**
	 * @return 公告文本#
	 */
	public final String getNotice()
	{
		return notice;
	}
	
	/**
	 * @return 公告时间戳#
	 */
	public final long getNoticeTime()
	{
		return noticeTime;
	}
	
	/**
	 * @return 更新列表集合#
	 */
	public final List<UpdateApp> getUpdates()
	{
		// A caller that holds this list across a later parse() sees it emptied, because parse()
		// clears it before creating a new one.
		return updates;
	}
	
	/**
	 * @return 本操作是否会引发程序重启#
	 */
	public final boolean isRestart()
	{
		return restart;
	}
	
	/**
	 * @return 图片是否有更新#
	 */
	public final boolean isImgUpdated()
	{
		return imgUpdated;
	}
	
	/**
	 * @return 公告是否有更新#
	 */
	public final boolean isNoticeUpdated()
	{
		return noticeUpdated;
	}
	
	/**
	 * 清除图片更新情况#
	 */
	public final void clearImgUpdated()
	{
		// parse() also resets this flag; the clear methods let a caller acknowledge a change
		// between heartbeats.
		imgUpdated = false;
	}
	
	/**
	 * 清除公告更新情况#
	 */
	public final void clearNoticeUpdated()
	{
		noticeUpdated = false;
	}
	
	@Override
	public final String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("[HeartParser:");
		b.append(" code=").append(code);
		b.append(" msg=").append(message);
		b.append(" restart=").append(restart);
		b.append(" duration=").append(duration);
		b.append(" vercode=").append(verCode);
		b.append(" update url=").append(upgradeUrl);
		b.append("]");
		return b.toString();
	}
	
	/**
	 * 解析心跳返回的json文本#
	 * 
	 * @param source
	 *            传递json文本#
	 */
	public final void parse(String source)
	{
		/*
		 * 首先初始化各自状态#
		 */
		if (urls != null)
		{
			// Clearing before dropping the reference also empties any list a caller got earlier
			// from getUrls or getUpdates.
			urls.clear();
			urls = null;
		}
		if (updates != null)
		{
			updates.clear();
			updates = null;
		}
		urls = new ArrayList();
		updates = new ArrayList();
		urlBuilder.setLength(0);
		message = null;
		code = -1;
		upgradeUrl = null;
		notice = null;
		// -2 marks that no notice time was read in this pass, and parseNotice saves it as the time
		// when "time" is absent.
		noticeTime = -2;
		duration = 0;
		imgCount = 0;
		
		noticeUpdated = false;
		imgUpdated = false;
		restart = false;
		
		/*
		 * 逐项解析#
		 */
		if (!TextUtils.isEmpty(source))
		{
			StringReader sr = new StringReader(source);
			JsonReader reader = new JsonReader(sr);
			try
			{
				String name = null;
				// The outer object is entered here; the loop then only reacts to "data", "code"
				// and "msg", because every other name has its value skipped at once.
				reader.beginObject();
				while (reader.hasNext())
				{
					JsonToken token = reader.peek();
					if (JsonToken.BEGIN_OBJECT.equals(token))
					{
						if (TextUtils.isEmpty(name))
						{
							reader.beginObject();
						}
						else if (name.equals("data"))
						{
							parseData(reader);
						}
					}
					else if (JsonToken.END_OBJECT.equals(token))
					{
						reader.endObject();
					}
					else if (JsonToken.NAME.equals(token))
					{
						// The name is kept in a local, and the next iteration decides what to do
						// with its value according to the token type.
						name = reader.nextName();
						if (!name.equals("data") && !name.equals("code") && !name.equals("msg"))
						{
							reader.skipValue();
						}
					}
					else if (JsonToken.STRING.equals(token))
					{
						// A string is stored only under "msg"; a string "code" is read but
						// ignored, so code stays -1.
						String value = reader.nextString();
						if (name.equals("msg"))
						{
							message = value;
						}
					}
					else if (JsonToken.NUMBER.equals(token))
					{
						// nextInt fails on a number that does not fit an int or has a fraction;
						// the catch below then ends parsing with the values read so far.
						int value = reader.nextInt();
						if (name.equals("code"))
						{
							code = value;
						}
					}
					else if (JsonToken.BEGIN_ARRAY.equals(token))
					{
						// An array under "data" carries nothing to read and is skipped whole.
						if (name.equals("data"))
						{
							reader.skipValue();
						}
					}
					else
					{
						// null or a boolean is not read, but consumed so the loop moves on.
						reader.skipValue();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MLog.e("a", "parseAct err");
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{
					/*no error process*/
				}
				try
				{
					sr.close();
				}
				catch (Exception ex)
				{
					/*no error process*/
				}
			}
		}
		
		/*
		 * 做完解析操作之后根据结果做下一步决定#
		 */
		if (code != 0 && code != 10012 && code != 10020)
		{
			/*
			 * 根据不同的错误码进行处理操作#
			 */
			switch (code)
			{
			// 10016 logs the user out, flags payment as needed and asks for a restart.
			case 10016:
				UsrInfo.Ins().setLoginOk(false);
				UsrInfo.Ins().setNeedPay(true);
				restart = true;
				break;
			
			// 10017 keeps the user logged in and leaves restart as parseClient set it.
			case 10017:
				UsrInfo.Ins().setLoginOk(true);
				UsrInfo.Ins().setNeedPay(false);				
				break;
			
			/*
			 * 其它错误#
			 */
			default:
				// Any other code, including -1 when the source was empty or had no numeric code,
				// logs out and forces a restart.
				UsrInfo.Ins().setLoginOk(false);
				UsrInfo.Ins().setNeedPay(false);
				restart = true;
			}
		}
		else
		{
			// Codes 0, 10012 and 10020 count as success; restart is left as parseClient set it, so
			// an expired token still restarts.
			UsrInfo.Ins().setLoginOk(true);
			UsrInfo.Ins().setNeedPay(false);
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseApp(JsonReader reader)
	{
		// When the user has refused updates, "upgrade_url" and "upgrade" fall through to
		// skipValue, and any self-update built below has a null URL.
		boolean refuseUpdate = appAdapter.getB("KEY_USR_REFUSE_UPDATE");
		/*
		 * 检查本包的检测提示#
		 * 将tips中第一个当成本包的提示
		 */
		String[] tips = (String[]) AppAdapter.getInstance(context).getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
		// Only the first configured tip is used for this package.
		int tipsLength = (tips == null ? 0 : tips.length);
		
		int newVersion = 0;
		try
		{
			String name = null;
			reader.beginObject();
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token))
				{
					name = reader.nextName();
					if (name.equals("upgrade_version"))
					{
						try
						{
							// nextString also returns a JSON number as text, so both "12" and 12
							// parse; non-numeric text leaves newVersion at 0, which means no
							// update.
							newVersion = Integer.valueOf(reader.nextString());
						}
						catch (Exception e)
						{
							/*版本号无效时视为没有新版本*/
							newVersion = 0;
						}
					}
					else if (name.equals("upgrade_url") && !refuseUpdate)
					{
						// The URL is only stored here and used after the loop, so its position
						// relative to "upgrade_version" does not matter.
						upgradeUrl = reader.nextString();
					}
					else if (name.equals("contact"))
					{
						AppAdapter.getInstance(context).saveStr("contact", reader.nextString());
					}
					else if (name.equals("notice"))
					{
						try
						{
							// A plain string notice is stored without being compared to the saved
							// one, so it never sets noticeUpdated; an object makes nextString
							// throw and is read by parseNoticeWrapper.
							notice = reader.nextString();
						}
						catch (Exception e)
						{
							parseNoticeWrapper(reader);
						}
					}
					else if (name.equals("img"))
					{
						parseImg(reader);
					}
					else if (name.equals("upgrade") && !refuseUpdate)
					{
						parseUpgrade(reader);
					}
					else
					{
						reader.skipValue();
					}
				}
				else
				{
					// A value that a branch above could not read (a null version, notice or img)
					// is skipped, so the loop moves on.
					reader.skipValue();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MLog.e("a", "");
		}
		finally
		{
			try
			{
				reader.endObject();
			}
			catch (Exception ex)
			{
				/*no error process*/
			}
		}
		
		// Compared with the version code read in the constructor; for example, newVersion 13
		// against verCode 12 adds one UpdateApp for this package.
		if (newVersion > verCode)
		{
			UpdateApp appUpdate = new UpdateApp();
			appUpdate.setUrl(upgradeUrl);
			appUpdate.setPackageName(packageName);
			appUpdate.setVersion(newVersion);
			if (tipsLength > 0)
			{
				appUpdate.setTips(tips[0]);
			}
			updates.add(appUpdate);
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseClient(JsonReader reader)
	{
		try
		{
			String token = null;
			String name = null;
			long serverTime = 0;
			long expire_time = 0;
			reader.beginObject();
			while (reader.hasNext())
			{
				JsonToken t = reader.peek();
				if (JsonToken.NAME.equals(t))
				{
					name = reader.nextName();
					if (name.equals("token"))
					{
						// The token is copied to UsrInfo below only when it is not empty.
						token = reader.nextString();
					}
					else if (name.equals("expire_time"))
					{
						// The expiry is passed to UsrInfo as it is read, even if later fields fail
						// to parse.
						expire_time = reader.nextLong();
						UsrInfo.Ins().setExpireTimeStamp(expire_time);
					}
					else if (name.equals("time"))
					{
						serverTime = reader.nextLong();
					}
					else
					{
						reader.skipValue();
					}
				}
			}
			
			/*
			 * 得到token之后进行解析，主要分析到期时间#
			 */
			if (!TextUtils.isEmpty(token))
			{
				UsrInfo.Ins().setUsrTOKEN(token);
				// Only a token with exactly five hyphen-separated parts is examined; the second
				// part holds the expiry in seconds.
				String[] temp = token.split("-");
				
				/**
				 * token由5部分组成<br>
				 * 第二部分：到期时间点时间戳<br>
				 */
				if (temp.length == 5)
				{
					// "time" is in seconds; if it is absent, serverTime stays 0 and the gap is
					// measured from the epoch.
					Date serTime = new Date(serverTime * 1000);// 获取服务器的时间#
					Date curTime = new Date();// 获取本地的时间#
					// A non-numeric second part throws here; the catch below then leaves restart
					// and duration unchanged.
					Date expTime = new Date(Long.parseLong(temp[1]) * 1000);// 获取到期的时间#
					
					MLog.d("a", "tokenTime " + dateFormat.format(expTime));
					MLog.d("a", "ser Time " + dateFormat.format(serTime));
					MLog.d("a", "cur Time " + dateFormat.format(curTime));
					
					long ExpireTime = expTime.getTime();
					long serverCurTime = serTime.getTime();
					
					// Expiry is judged against the server clock, not the device clock; curTime is
					// only logged.
					if (ExpireTime < serverCurTime)
					{
						restart = true;
					}
					else
					{
						restart = false;
						duration = ExpireTime - serverCurTime;
						if (duration < 0)
						{
							duration = 0L;
						}
						else if (duration > 2 * 60 * 1000)
						{
							// Example: expiry 600 s after server time gives 600000 ms, less
							// 120000, so duration is 480000; a gap of 90 s stays 90000.
							duration = duration - 2 * 60 * 1000;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				reader.endObject();
			}
			catch (Exception ex)
			{
				/*no error process*/
			}
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseData(JsonReader reader)
	{
		try
		{
			String name = null;
			reader.beginObject();
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token))
				{
					name = reader.nextName();
					// Only these three names keep their value for the next iteration; the value is
					// then dispatched by its token type.
					if (!name.equals("app") && !name.equals("client") && !name.equals("server"))
					{
						reader.skipValue();
					}
				}
				else if (JsonToken.BEGIN_OBJECT.equals(token))
				{
					// parseApp and parseClient each consume the whole object, including its
					// closing brace.
					if (name.equals("app"))
					{
						parseApp(reader);
					}
					else if (name.equals("client"))
					{
						parseClient(reader);
					}
					else
					{
						// server is not read here.
						reader.skipValue();
					}
				}
				else
				{
					// An array, a string or null under app, client or server is skipped.
					reader.skipValue();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MLog.e("a", "");
		}
		finally
		{
			try
			{
				reader.endObject();
			}
			catch (Exception ex)
			{
				/*no error process*/
			}
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseImgUrls(JsonReader reader)
	{
		// Read once, so every relative URL in this array gets the same host prefix.
		String curDataHost = HostUtil.Ins().getCurDataHost();
		try
		{
			reader.beginArray();
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token))
				{
					reader.nextName();
				}
				else if (JsonToken.STRING.equals(token))
				{
					String url = reader.nextString();
					if (!TextUtils.isEmpty(url))
					{
						// Example: host "H" and "/p/1.jpg" give "H/p/1.jpg"; values starting with
						// "http" are kept as they are.
						if (!url.startsWith("http"))
						{
							url = String.format("%s%s", curDataHost, url);
						}
						// Each URL is followed by a newline, so the stored text depends on the
						// order of the URLs and ends in a newline.
						urlBuilder.append(url).append("\n");
						urls.add(url);
						imgCount++;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				reader.endArray();
			}
			catch (Exception ex)
			{
				/*no error process*/
			}
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseImg(JsonReader reader)
	{
		boolean error = false;
		try
		{
			// When "img" is a plain string, beginObject throws before consuming it, and the catch
			// turns on the string path below.
			reader.beginObject();
			String name = null;
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token))
				{
					name = reader.nextName();
					// Only the array under the content tag from Dev is read; other keys are
					// skipped.
					if (name.equals(Dev.Ins().getContentTag()))
					{
						parseImgUrls(reader);
					}
					else
					{
						reader.skipValue();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MLog.e("a", "parse img obj err, try parse string");
			error = true;
		}
		finally
		{
			/*出错时不结束对象，留给下面按字符串解析*/
			if (!error)
			{
				try
				{
					reader.endObject();
				}
				catch (Exception ex)
				{
					/*no error process*/
				}
			}
		}
		
		/**
		 * 是否需要直接解析字符串
		 */
		if (error)
		{
			try
			{
				// If the value is null, nextString throws, and parseApp then skips the unread
				// null.
				String url = reader.nextString();
				if (!TextUtils.isEmpty(url))
				{
					if (!url.startsWith("http"))
					{
						url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
					}
					urlBuilder.append(url).append("\n");
					urls.add(url);
					imgCount++;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MLog.e("a", "parse img string err, end");
			}
			/*字符串不是对象，无需结束；app对象由parseApp结束*/
		}
		
		// With no URLs in this pass, the stored list is left untouched and imgUpdated stays false.
		if (imgCount > 0)
		{
			String oldUrls = appAdapter.getStr("KEY_IMG_URLS");
			boolean hadUrls = !TextUtils.isEmpty(oldUrls);
			if (imgCount > 0)
			{
				String newUrls = urlBuilder.toString();
				// The new newline-joined text must match the stored text exactly, in the same
				// order, or it replaces it and flags an update.
				if (!hadUrls || !newUrls.equals(oldUrls))
				{
					imgUpdated = true;
					appAdapter.saveStr("KEY_IMG_URLS", newUrls);
				}
			}
			else if (hadUrls)
			{
				appAdapter.remove("KEY_IMG_URLS");
				imgUpdated = true;
			}
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseNoticeList(JsonReader reader)
	{
		try
		{
			reader.beginArray();
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token))
				{
					reader.nextName();
				}
				else if (JsonToken.BEGIN_OBJECT.equals(token))
				{
					/**
					 * 我们只发第一个公告
					 */
					if (TextUtils.isEmpty(notice))
					{
						// Objects are read only while notice is empty, so an object with no "txt"
						// lets the next one be read.
						parseNotice(reader);
					}
					else
					{
						reader.skipValue();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MLog.e("a", "");
		}
		finally
		{
			try
			{
				reader.endArray();
			}
			catch (Exception ex)
			{
				/*no error process*/
			}
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseNotice(JsonReader reader)
	{
		try
		{
			String name = null;
			reader.beginObject();
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token))
				{
					name = reader.nextName();
					if (name.equals("time"))
					{
						try
						{
							// Accepts "time" as a string or a number; for example, "1700" gives
							// 1700, and "abc" gives 0.
							noticeTime = (Long.valueOf(reader.nextString()));
						}
						catch (Exception ex)
						{
							noticeTime = 0;
						}
					}
					else if (name.equals("txt"))
					{
						// If "txt" is absent, notice stays null, which counts as a change against
						// any saved notice.
						notice = reader.nextString();
					}
					else
					{
						reader.skipValue();
					}
				}
				else
				{
					// A time that nextString could not read (null) is skipped, so the loop moves on.
					reader.skipValue();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				reader.endObject();
			}
			catch (Exception ex)
			{
				/*no error process*/
			}
		}
		
		// Runs even when the object failed to parse, comparing whatever text and time were read.
		String oldNotice = appAdapter.getStr("KEY_NOTICE");
		long oldTime = appAdapter.getLong("KEY_NOTICE_TIME");
		// With no saved notice, any result counts as an update, even a null notice.
		if (!TextUtils.isEmpty(oldNotice))
		{
			/**
			 * 之前是有公告的<br>
			 * 我们检查公告更新情况<br>
			 */
			if (!oldNotice.equals(notice) || noticeTime != oldTime)
			{
				noticeUpdated = true;
			}
		}
		else
		{
			/**
			 * 之前是没有公告的<br>
			 * 那么我们就更新公告标识#<br>
			 */
			noticeUpdated = true;
		}
		
		if (noticeUpdated)
		{
			// Text and time are saved together, so the next heartbeat compares against both.
			appAdapter.saveStr("KEY_NOTICE", notice);
			appAdapter.saveLong("KEY_NOTICE_TIME", noticeTime);
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseNoticeWrapper(JsonReader reader)
	{
		try
		{
			String name = null;
			reader.beginObject();
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token))
				{
					name = reader.nextName();
					// Only the array under the content tag from Dev is read; other keys are
					// skipped.
					if (name.equals(Dev.Ins().getContentTag()))
					{
						parseNoticeList(reader);
					}
					else
					{
						reader.skipValue();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MLog.e("a", "");
		}
		finally
		{
			try
			{
				reader.endObject();
			}
			catch (Exception ex)
			{
				/*no error process*/
			}
		}
	}
	
	/**
	 * @param reader
	 *            执行读取操作的流对象#
	 */
	public final void parseUpgrade(JsonReader reader)
	{
		/*
		 * 检测附加包的升级信息#
		 */
		String[] packages = (String[]) appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
		// Tips are indexed by position: tips[0] is for this package and tips[i+1] for packages[i].
		String[] tips = (String[]) appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
		
		// Each entry in packages is expected as "name-flag"; a missing array means only this
		// package is checked.
		int size = packages == null ? 0 : packages.length;
		int tipSize = tips == null ? 0 : tips.length;
		
		/*
		 * 首先添加本包的检查条件#
		 */
		PackageManager pm = context.getPackageManager();
		// These are parallel lists. Index 0 is this package, with its installed version and the
		// first tip; configured extra packages follow. titles is shorter when fewer tips are
		// configured: the packages past its end have no tip.
		List<String> packageNames = new ArrayList();
		List<String> titles = new ArrayList();
		List<Integer> codes = new ArrayList();
		String pack = context.getPackageName();
		try
		{
			// Here the installed version comes from PackageManager rather than verCode; if the
			// lookup fails, this package is left out of every list.
			PackageInfo selfInfo = pm.getPackageInfo(pack, 0);
			packageNames.add(pack);
			codes.add(selfInfo.versionCode);
			if (tipSize > 0)
			{
				titles.add(tips[0]);
			}
		}
		catch (Exception ex)
		{
			/*no error process*/
		}
		
		/*
		 * 再添加其它扩展包的检查信息#
		 */
		int ti = 1;
		// ti advances for every configured entry, even one that is skipped, so tips[ti] stays tied
		// to packages[i].
		for (int i = 0; i < size; i++, ti++)
		{
			String line = packages[i];
			if (!TextUtils.isEmpty(line))
			{
				String[] ss = line.split("-");
				// A name that itself contains a hyphen splits into more than two parts, and the
				// entry is dropped.
				if (ss.length == 2)
				{
					String temp = ss[0];
					MLog.d("a", "parseUpgrade " + temp);
					PackageInfo pi = null;
					/** 初始化时候我们默认其包版本号为0<br> */
					int version = 0;
					try
					{
						// A package that is not installed keeps version 0 and a null pi; the flag
						// check below decides whether it is still listed.
						pi = pm.getPackageInfo(temp, 0);
						version = pi.versionCode;
					}
					catch (PackageManager.NameNotFoundException e)
					{
						/*no error process*/
					}
					/**
					 * 1.为0表示无论何种情况下都需要检查<br>
					 * 2.为1表示只有该包已经安装时才检查<br>
					 */
					if (ss[1].equals("0") || (ss[1].equals("1") && pi != null))
					{
						// Flag "0" lists the package even when it is not installed, so any server
						// version above 0 offers it; flag "1" needs it installed; other flags are
						// ignored.
						packageNames.add(temp);
						codes.add(version);
						if (tipSize > ti)
						{
							titles.add(tips[ti]);
						}
					}
				}
			}
		}
		
		try
		{
			reader.beginArray();
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.BEGIN_OBJECT.equals(token))
				{
					parseUpgradeItem(reader, packageNames, codes, titles);
				}
				else
				{
					reader.skipValue();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MLog.e("a", "");
		}
		finally
		{
			try
			{
				reader.endArray();
			}
			catch (Exception ex)
			{
				/*no error process*/
			}
		}
	}
	
	/**
	 * 这里我们传递pack的条件码#
	 * 
	 * @param reader
	 *            执行读取操作的流对象#
	 * @param packageNames
	 *            存储各项检查条件的实例#
	 * @param codes
	 *            存储各项检测版本的实例#
	 * @param tips
	 *            存储各项要显示的提示文本#
	 */
	public final void parseUpgradeItem(JsonReader reader, List<String> packageNames, List<Integer> codes, List<String> tips)
	{
		/**
		 * json格式如下<br>
		 * {"packagename":"xxx","version":xx,"url":"xxx"}<br>
		 */
		String packagename = null;
		String version = null;
		String curl = null;
		// pos stays 0 when no "packagename" is read, but the empty-field check below then rejects
		// the item.
		int pos = 0;
		try
		{
			reader.beginObject();
			String name = null;
			while (reader.hasNext())
			{
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token))
				{
					name = reader.nextName();
					if (name.equals("packagename"))
					{
						packagename = reader.nextString().trim();
						// indexOf gives -1 for a package that is not in the list, so the item is
						// ignored.
						pos = packageNames.indexOf(packagename);
					}
					else if (name.equals("version"))
					{
						// nextString accepts a numeric version too, and Integer.valueOf parses it
						// below.
						version = reader.nextString().trim();
					}
					else if (name.equals("url"))
					{
						curl = reader.nextString().trim();
					}
					else
					{
						reader.skipValue();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MLog.e("a", "");
		}
		finally
		{
			try
			{
				reader.endObject();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// An update is only built when all three fields are present, and a failure in parsing or
		// lookup drops just this item.
		if (pos >= 0)
		{
			if (!TextUtils.isEmpty(packagename) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(curl))
			{
				try
				{
					// Example: codes [12] with pos 0 and version "13" adds an update; "12" or
					// "abc" adds nothing.
					int newVersion = Integer.valueOf(version);
					/** 判斷版本號 */
					if (codes.get(pos) < newVersion)
					{
						UpdateApp appUpdate = new UpdateApp();
						appUpdate.setPackageName(packagename);
						appUpdate.setVersion(newVersion);
						if (tips.size() > pos)
						{
							appUpdate.setTips(tips.get(pos));
						}
						appUpdate.setUrl(curl);
						updates.add(appUpdate);
					}
				}
				catch (Exception e)
				{
					/*no error process*/
				}
			}
		}
	}
}
