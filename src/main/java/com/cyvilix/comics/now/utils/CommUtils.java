/*
 * Static helpers used across the app. They cover days since install, clipboard and soft-keyboard
 * control, splitting a byte count into a number and a unit, screen brightness, dp conversion, JSON
 * parsing with Gson, two in-place orderings of a Subscribe list, image fetching through the Fresco
 * pipeline, and a feedback mail intent. The methods share no state and read what they need from
 * their arguments or the Context. sendFeedbackMail logs a click through FlurryHelper and pulls its
 * device details from DeviceInfoUtils. If no mail app takes the intent, it falls back to
 * FeedbackActivity.
 */
package com.cyvilix.comics.now.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.activities.account.FeedbackActivity;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommUtils {
	
	/**
	 * Counts whole days since the install time stored in AppPrefs by integer division by
	 * 86,400,000 ms, so 1.9 days gives 1. A clock set before the install time gives zero or a
	 * negative count.
	 */
	public static long getDaysSince(Context context) {
		long installTime = AppPrefs.getInstallTime(context);
		long interval = System.currentTimeMillis() - installTime;
		return interval/(1000*60*60*24);
	}
	
	
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text) {
		// Uses the legacy text ClipboardManager, hence the deprecation suppression. The text is
		// trimmed first, so a null text throws.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text.trim());
	}
	
	/**
	 * Returns {number, unit}, where the unit is always the two letters KB, MB or GB. For example,
	 * 1536 bytes gives {"1.5", "KB"}.
	 */
	public static String[] formatFileSize(long fileS) {
        DecimalFormat df = null;
        String show = "";
        double kb = 0;
        String[] result = new String[2];
        if (fileS >= 1024) {
            double fb = fileS;
            // Each pass divides by 1024 and moves the label one step, KB to MB to GB, based on the
            // unit the previous string holds. After GB the loop breaks, so 3,221,225,472 bytes
            // passes through 3145728KB and 3072MB to end as 3GB, and larger sizes stay in GB.
            while (fb >= 1024) {
                fb = fb / 1024;
                if (show.equals("")) {
                    df = new DecimalFormat("#.##");
                    show = df.format(fb) + "KB";
                } else {
                    if (show.contains("KB")) {
                        df = new DecimalFormat("#.##");
                        show = df.format(fb) + "MB";
                    } else {
                        if (show.contains("MB")) {
                            df = new DecimalFormat("#.##");
                            show = df.format(fb) + "GB";
                            break;
                        }
                    }
                }
            }
            // The unit is always the last two characters, so dropping them leaves the number. A
            // number with three integer digits is cut to one decimal, and one with four or more
            // loses its decimals, so 123.45 becomes 123.4 and 1234.5 becomes 1234.
            result[0] = show.substring(0, show.length() - 2);
            if (result[0].contains(".")) {
            	int index = result[0].indexOf(".");
            	if (index >= 3) {
	            	if (index == 3) {
	            		result[0] = result[0].substring(0, index+2);
	            	} else {
	            		result[0] = result[0].substring(0, index);
	            	}
            	}
            }
            result[1] = show.substring(show.length() - 2, show.length());
            return result;
        } else {
            // Below 1024 bytes the count is still shown as a fraction of a KB, never in bytes.
            // show is empty here, so the KB string is always built.
            kb = fileS / 1024.0;
            df = new DecimalFormat("#.##");
            if ("".equals(show)) {
            	show = df.format(kb) + "KB";
            }
            result[0] = show.substring(0, show.length() - 2);
            
            if (result[0].contains(".")) {
            	int index = result[0].indexOf(".");
            	if (index >= 3) {
	            	if (index == 3) {
	            		result[0] = result[0].substring(0, index+2);
	            	} else {
	            		result[0] = result[0].substring(0, index);
	            	}
            	}
            }
            
            result[1] = show.substring(show.length() - 2, show.length());
            return result;
        }
	}
	
	/**
	 * If the setting lookup throws, the stack trace is printed and 0 is returned.
	 */
	public static int getScreenBrightness(Context context) {  
		int value = 0;  
		ContentResolver cr = context.getContentResolver();  
		try {  
			value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return value;  
	}
	
	public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, so 3
        // dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Hides the keyboard for the field's window, then clears the field's focus.
     */
    public static void hideKeyboard(EditText editText) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if(editText != null){
                editText.clearFocus();
        }
    }

	/**
	 * Focus is requested first so that the field is the focused view when the keyboard is asked
	 * for.
	 */
	public static void showKeyboard(EditText editText) {
        if(editText != null){
            editText.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
	
	/**
	 * 把json字串转换成java对象
	 */
	public static <T> T fromJson(String json, Type type) {
		// A fresh Gson is built on each call. Malformed JSON makes Gson throw to the caller.
		Gson gson = new Gson();
		// Surrounding whitespace is tolerated. The result has the type the caller passed.
		return gson.fromJson(json.trim(), type);
	}
	/**
	 * 书架按阅读时间排序
	 */
	public static void sortByReadTime(List<Subscribe> channelList){
		// Sorts in place with the most recently read entry first. A null read time counts as 0, so
		// never-read entries go last. Any exception from the sort is caught and printed.
		try {
			// 使用旧版归并排序算法
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(channelList, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareReadTime((Subscribe)lhs, (Subscribe)rhs);
				}
				public int compareReadTime(Subscribe lhs, Subscribe rhs) {
					int sort = 0;
					if (lhs == rhs) {
						return 0;
					} else {
						long lhsReadTime = lhs.getReadTime() == null ? 0 : lhs.getReadTime();
						long rhsReadTime = rhs.getReadTime() == null ? 0 : rhs.getReadTime();
						// Order is descending: a read time of 200 against 100 returns -1, so the
						// 200 entry comes earlier.
						if (rhsReadTime < lhsReadTime) {
							sort = -1;
						} else if(lhsReadTime == rhsReadTime) {
							sort = 0;
						} else {
							sort = 1;
						}
						// Writes one debug line per comparison made by the sort.
						Logger.d("CommUtils", "lhs = " + lhs.getName() + " lhsReadTime = " +lhsReadTime +
								" rhs = " + rhs.getName() + " rhsReadTime = " + rhsReadTime +
								" sort = " + sort);
					}
					return sort;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
     * 书架按是否有章节更新排序
     */
    public static void sortByChapterCount(List<Subscribe> subscribes) {
        // Moves entries with new chapters ahead of the rest, in place. Collections.sort is stable,
        // so entries within each group keep their previous relative order.
        try {
            // 使用旧版归并排序算法
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(subscribes, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareChapterCount((Subscribe) lhs, (Subscribe) rhs);
                }

                public int compareChapterCount(Subscribe lhs, Subscribe rhs) {
                    if (lhs == rhs) {
                        return 0;
                    } else {
                        // A missing last count becomes 0, and a missing current count equals the
                        // last count, so such an entry never counts as updated. An entry is
                        // updated when its current count exceeds its last one, for example 12
                        // against 10.
                        int lhsLastChpCount =  lhs.getLastChapterCount() == null ? 0 : lhs.getLastChapterCount();
                        int lhsChpCount = lhs.getChapterCount() == null ? lhsLastChpCount : lhs.getChapterCount();
                        int rhsLastChpCount =  rhs.getLastChapterCount() == null ? 0 : rhs.getLastChapterCount();
                        int rhsChpCount = rhs.getChapterCount() == null ? rhsLastChpCount: rhs.getChapterCount();
                        // Only a pair of one updated and one non-updated entry gets a nonzero
                        // result. Two entries in the same group compare equal.
                        if (lhsChpCount > lhsLastChpCount && rhsChpCount <= rhsLastChpCount) {
                            return -1;
                        } else if (rhsChpCount > rhsLastChpCount && lhsChpCount <= lhsLastChpCount) {
                            return 1;
                        }  else {
                            return 0;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	
	/**
	 * FULL_FETCH allows the request to go past the caches to the source. CallerThreadExecutor runs
	 * the subscriber's callbacks inline on whatever thread the pipeline delivers on.
	 */
	public static void loadImage(Uri uri, BaseBitmapDataSubscriber subscriber) {
		 Logger.d("CommUtils", "loadImg uri = " + uri);
		 ImagePipeline pipeLine = Fresco.getImagePipeline();
		 ImageRequest imgRequest = null;
		 imgRequest = ImageRequestBuilder
				 	  	.newBuilderWithSource(uri)
		                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
		                .build();
		 
		 pipeLine.fetchDecodedImage(imgRequest, null)
		 	.subscribe(subscriber, CallerThreadExecutor.getInstance());
		 // The same request is also prefetched into the bitmap cache.
		 pipeLine.prefetchToBitmapCache(imgRequest, null);
	}
	
	/**
	 * Logs whether the report is about pictures or data, then builds an ACTION_SENDTO intent with
	 * a mailto URI so that only mail apps answer it. The body joins formatted lines for model, OS
	 * release, udid, country, language, app version code and network type.
	 */
	public static void sendFeedbackMail(boolean isPicError, Context context) {
		if (isPicError) {
			FlurryHelper.logEventWithParam("click_mail_button", "pic_error");
		} else {
			FlurryHelper.logEventWithParam("click_mail_button", "data_error");
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:feedback@app.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_title, context.getString(R.string.app_name)));
		intent.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.mail_phone_model, Build.MODEL) +
				context.getString(R.string.mail_system_version, Build.VERSION.RELEASE) +
				context.getString(R.string.mail_user_id, DeviceInfoUtils.getUdid()) + 
				context.getString(R.string.mail_country, DeviceInfoUtils.getCountry(context)) + 
				context.getString(R.string.mail_language, DeviceInfoUtils.getLanguage(context)) +
				context.getString(R.string.mail_app_version, DeviceInfoUtils.getAppVersionCode(context))+ 
				context.getString(R.string.mail_network, DeviceInfoUtils.getNetworkType(context)));
		// If startActivity throws, for example when no mail app is installed, the in-app
		// FeedbackActivity opens instead.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
			context.startActivity(feedbackIntent);
		}
	}
}
