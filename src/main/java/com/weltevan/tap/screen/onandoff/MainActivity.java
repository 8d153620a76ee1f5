/*
 * Runs the main screen, where two switches turn the double-tap lock and unlock features on and
 * off. Each switch is backed by a flag in SharedPrefsClass, and a flag is stored true only while
 * MyAdminReceiver is an active device admin and StatsUtils reports that usage access is no longer
 * required. Turning a switch on leads to checkPermissions, either directly or through the Grant
 * button of a permission dialog. checkPermissions opens the admin and usage access screens for a
 * result, and onActivityResult then either runs the checks again or clears both flags.
 * syncSwitches sets the switches from the stored flags, starts or stops DoubleTapLockService and
 * resets pendingSwitch. The rest of the screen shows a banner and interstitial ads, handles the
 * rate, share, feedback and uninstall rows, and counts back presses to decide when to show a
 * rating dialog.
 */
package com.weltevan.tap.screen.onandoff;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Field;

/**
 * While either permission is missing, init, checkPermissions and syncSwitches all leave
 * both stored flags false. The switches mirror those flags.
 */
@SuppressLint("Recycle")
public class MainActivity extends Activity implements OnClickListener
{
	/**
	 * screen_off stands for the lock flag and screen_on for the unlock flag. setChecked calls made
	 * later in init, in syncSwitches, in onActivityResult and in the uninstall dialog fire their
	 * listeners whenever the state changes.
	 */
	public Switch screen_off, screen_on;
	/**
	 * Shows the animated demo loaded through Ion, and tapping it requests an interstitial ad.
	 */
	ImageView img_gif;
	RelativeLayout adsLayout;
	AdView adView;
	/**
	 * One interstitial is shared by every caller. Each caller loads it and then sets a fresh
	 * listener that shows the ad once it loads, which replaces any earlier listener.
	 */
	InterstitialAd miInterstitialAd;
	AdRequest interstitialAdRequest,bannerAdRequest;

	/**
	 * Holds the switch waiting for permissions: 1 is screen_off (lock flag), 2 is screen_on
	 * (unlock flag), -1 is none. checkPermissions reads it and syncSwitches resets it to -1.
	 */
	int pendingSwitch = -1;

	/**
	 * Together these two fields name this app's admin receiver. isAdminActive on this pair is the
	 * admin half of every permission check.
	 */
	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;

	/**
	 * Font_Medium is used for buttons and headers and Font_Regular for body text. Both are set in
	 * init, so the dialogs must only open after init has run.
	 */
	private Typeface Font_Medium;
	private Typeface Font_Regular;

	private TextView tv_screen_off, tv_screen_on, tv_rate, tv_uninstall,tv_feed,tv_share;
	private RelativeLayout rel_rate, rel_uninstall,rel_screen_on,rel_screen_off,rel_feedback,rel_share;
	private ImageView im_rate, im_feedback,im_share;
	private TextView txt_header;
	 private static boolean activityOnTop = false;
	// admin code
	private boolean isAdmin = false;
	// usage access
	private boolean is_usage_stats = false;
	/**
	 * Holds a copy of the stored rate count. onBackPressed moves it through 0 to 5 and wraps it
	 * back to 0.
	 */
	int rateCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view by id.
		setContentView(R.layout.main);

		init();


	}

	private void init()
	{
		rel_screen_off = (RelativeLayout) findViewById(R.id.rel1);
		rel_screen_on = (RelativeLayout) findViewById(R.id.rel_off1);
		// Of these rows, only feedback, rate, share and uninstall get this activity as their click
		// listener, later in init.
		rel_feedback = (RelativeLayout) findViewById(R.id.rel_feedback);
		rel_rate = (RelativeLayout) findViewById(R.id.rel_rate);
		rel_share = (RelativeLayout) findViewById(R.id.rel_share);
		rel_uninstall = (RelativeLayout) findViewById(R.id.rel_uninstall);

		txt_header = (TextView) findViewById(R.id.hometitletxt);
		tv_feed = (TextView) findViewById(R.id.txt_feed);
		tv_rate = (TextView) findViewById(R.id.rate_txt);
		tv_screen_off = (TextView) findViewById(R.id.screen_off_txt);
		tv_screen_on = (TextView) findViewById(R.id.screen_on_txt);
		tv_share = (TextView) findViewById(R.id.txt_share);
		tv_uninstall = (TextView) findViewById(R.id.txt_uninstall);

		adsLayout = (RelativeLayout) findViewById(R.id.adsLayout);
		img_gif=(ImageView) findViewById(R.id.img_gif);

		// Builds an android.resource URI from the demo drawable's resource id, so that Ion can
		// load the animated image into img_gif.
		Ion.with(img_gif).load("android.resource://com.double.tap.screen.onandoff/" + R.drawable.demo);

		// The banner is built in code and stays out of adsLayout until its listener sees an ad
		// load.
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// addView needs adView to have no parent. Clearing the container first lets the
				// banner be added again each time onAdLoaded fires for a new ad.
				adsLayout.removeAllViews();
				adsLayout.addView(adView);


			}
		});




		// Uses miInterstitialAd and interstitialAdRequest, which are created later in init. A click
		// can only arrive after init returns.
		img_gif.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				miInterstitialAd.loadAd(interstitialAdRequest);
				miInterstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						super.onAdClosed();



					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}

					@Override
					public void onAdLoaded() {
						miInterstitialAd.show();



					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
					}

				});


			}


		});

		// The banner request is sent only after its listener is attached, so the first onAdLoaded
		// reaches the code that adds the view.
		bannerAdRequest = new AdRequest.Builder().build();

		adView.loadAd(bannerAdRequest);

		// The interstitial is created here, after the img_gif listener that uses it is set up. It
		// must exist before the first load further down in init.
		miInterstitialAd= new InterstitialAd(this);
		miInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		interstitialAdRequest = new AdRequest.Builder().build();

		// Both admin objects must be set before the isAdminActive call below and before any switch
		// listener runs.
		mDevicePolicyManager=(DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(this,MyAdminReceiver.class);
		Font_Medium = Typeface.createFromAsset(
				getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf");
		Font_Regular = Typeface.createFromAsset(
				getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
		tv_feed.setTypeface(Font_Regular);
		tv_rate.setTypeface(Font_Regular);
		tv_screen_off.setTypeface(Font_Regular);
		tv_screen_on.setTypeface(Font_Regular);
		tv_share.setTypeface(Font_Regular);
		tv_uninstall.setTypeface(Font_Regular);
		txt_header.setTypeface(Font_Regular);

		// The switches are looked up before their initial state is set. Their listeners are
		// attached only later, so these first setChecked calls do not fire them.
		screen_off = (Switch) findViewById(R.id.screen_off_switch);
		screen_on = (Switch) findViewById(R.id.screen_on_switch);

		// Sets up the same state as syncSwitches, but leaves pendingSwitch alone, since it still
		// holds its initial -1.
		isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
		is_usage_stats = StatsUtils.IsUsageStatsRequired(this);
		if (isAdmin&&!is_usage_stats) {
			// Only the lock flag starts DoubleTapLockService here. The unlock flag just checks
			// screen_on.
			if (SharedPrefsClass.getTapServiceLockStatus(MainActivity.this)) {
				screen_off.setChecked(true);
				startService(new Intent(MainActivity.this,DoubleTapLockService.class));


			} else {
				screen_off.setChecked(false);

			}
			if (SharedPrefsClass.getTapServiceUnLockStatus(MainActivity.this)) {
				screen_on.setChecked(true);

			} else {
				screen_on.setChecked(false);

			}


		}else{

			// When either permission is missing, both flags are cleared and the service is
			// stopped. This way a flag stored earlier cannot stay on after admin or usage access
			// is revoked.
			SharedPrefsClass.setTapServiceLockStatus(MainActivity.this,false);

			SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this,false);
			stopService(new Intent(MainActivity.this,DoubleTapLockService.class));

			screen_off.setChecked(false);
			screen_on.setChecked(false);


		}

		rel_rate.setOnClickListener(this);

		rel_feedback.setOnClickListener(this);

		rel_share.setOnClickListener(this);

		rel_uninstall.setOnClickListener(this);

		// Turning this switch on checks both permissions again. Example: admin is active and usage
		// access is not required, so pendingSwitch becomes 2 and checkPermissions stores the
		// unlock flag. Otherwise the permission dialog opens with 2. Turning it off only clears
		// the unlock flag.
		screen_on
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked)
					{
						if (isChecked)
						{
							
							isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
							 is_usage_stats = StatsUtils.IsUsageStatsRequired(MainActivity.this);
							 if (isAdmin && !is_usage_stats) {
								 pendingSwitch=2;
								 checkPermissions();
							 } else {
								 show_PopUp_PermissionAccess(MainActivity.this, 2);
								 
							 }
						}
						else {
							
							
							SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this, false);
													

						}

					}
				});

		// Works like the screen_on listener, but for the lock flag and the value 1. Turning it off
		// clears the lock flag and does not call stopService.
		screen_off
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
						
							isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
							 is_usage_stats = StatsUtils.IsUsageStatsRequired(MainActivity.this);
							 if (isAdmin && !is_usage_stats) {
								 pendingSwitch=1;
								 checkPermissions();
							 } else {
								show_PopUp_PermissionAccess(MainActivity.this, 1);
							 }
							 
						} else {
							
							
							SharedPrefsClass.setTapServiceLockStatus(MainActivity.this, false);
						

						}
					}
				});


		// Requests an interstitial at startup. Its listener shows the ad as soon as it loads.
		miInterstitialAd.loadAd(interstitialAdRequest);
		miInterstitialAd.setAdListener(new AdListener() {




			@Override
			public void onAdClosed() {
				super.onAdClosed();



			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				miInterstitialAd.show();

			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

		});



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code of the device admin screen started in checkPermissions.
		if(requestCode==111){
			if(resultCode==RESULT_OK) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.admin_active), Toast.LENGTH_SHORT).show();
				// Re-runs the checks with pendingSwitch still set, so its flag can now be stored.
				enable_Status();
			} else
			{
				
				// If the admin request is refused, both flags are cleared and both switches are
				// unchecked. Unchecking fires the listeners, which write false again.
				SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this,false);
				SharedPrefsClass.setTapServiceLockStatus(MainActivity.this,false);
				screen_off.setChecked(false);
				screen_on.setChecked(false);
				
			}
			
		}
		
		
		// 222 is the request code of the usage access settings screen, which gives no result code,
		// so both permissions are checked instead.
		if(requestCode==222){
			
			// Reads both permissions directly instead of using the fields, because the user may
			// have changed either one in settings.
			if(mDevicePolicyManager.isAdminActive(mComponentName)&&!StatsUtils.IsUsageStatsRequired(MainActivity.this)){
				enable_Status();
			}
		   else {
			   
			   SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this,false);
				SharedPrefsClass.setTapServiceLockStatus(MainActivity.this,false);
				screen_off.setChecked(false);
				screen_on.setChecked(false);
			   
		    }
		}
		
	}

	/**
	 * Runs after the user returns from either permission screen and simply repeats
	 * checkPermissions with the current pendingSwitch.
	 */
	void enable_Status() {
		
	
		checkPermissions();
		
	}
	/**
	 * Reads both permissions into the fields and then acts on them. Example: admin is missing and
	 * usage access is required, so both screens are started in this call, admin first, and no flag
	 * is written. Each screen then comes back through onActivityResult.
	 */
	private void checkPermissions() {
		isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
		 is_usage_stats = StatsUtils.IsUsageStatsRequired(MainActivity.this);
		// Asks the system to activate MyAdminReceiver and shows the description string as the
		// reason.
		if(!isAdmin){
			
			 Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	         intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
	        
	         intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.description));
	         startActivityForResult(intent, 111);
		}
		
		// is_usage_stats being true means usage access is still needed, so the settings screen is
		// opened.
		if(is_usage_stats){
			startActivityForResult(new Intent(
					Settings.ACTION_USAGE_ACCESS_SETTINGS), 222);
		}
		
		
		// The stored flag is written only once both permissions hold. Until then the flag chosen
		// by pendingSwitch stays unset and only the switch shows it.
		if(isAdmin && !is_usage_stats){
				
				// A pendingSwitch of -1 writes neither flag, so syncSwitches only shows the flags
				// already stored.
				if (pendingSwitch == 2)
				{

					SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this, true);

				}
				else if (pendingSwitch == 1)
				{


					SharedPrefsClass.setTapServiceLockStatus(MainActivity.this,true);

				}
				syncSwitches();
			
		}
		
	}
	
	/**
	 * Reads the permissions into locals, so the isAdmin and is_usage_stats fields keep their
	 * earlier values. Both branches end by resetting pendingSwitch.
	 */
	void syncSwitches(){
		boolean adminActive = mDevicePolicyManager.isAdminActive(mComponentName);
		 boolean usageStatsRequired = StatsUtils.IsUsageStatsRequired(MainActivity.this);
		if(adminActive&&!usageStatsRequired){
			if (SharedPrefsClass.getTapServiceLockStatus(MainActivity.this)) {
				screen_off.setChecked(true);
				// Runs on every sync while the lock flag is set. Calling startService on a service
				// that is already running delivers one more start request to it instead of
				// creating a second one.
				startService(new Intent(MainActivity.this,DoubleTapLockService.class));
				
				
			} else {
				screen_off.setChecked(false);
				
			}
			if (SharedPrefsClass.getTapServiceUnLockStatus(MainActivity.this)) {
				screen_on.setChecked(true);
				
			} else {
				screen_on.setChecked(false);
				
			}
			
			
		}else{
			
			// Clears both flags, stops the service and unchecks both switches. Each uncheck that
			// changes a switch fires its listener, which writes false again.
			SharedPrefsClass.setTapServiceLockStatus(MainActivity.this,false);
			
			
			SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this,false);
			stopService(new Intent(MainActivity.this,DoubleTapLockService.class));
			
			screen_off.setChecked(false);
			screen_on.setChecked(false);
			
			
		}
		
		// The reset stops a later checkPermissions that has no new request from storing a flag
		// left over from an earlier toggle.
		pendingSwitch=-1;

	}

	

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Only the four rows registered in init reach this method.
		switch (v.getId()) {

		case R.id.rel_rate:

			// Opens the store page and marks the app as rated right away. From then on
			// onBackPressed never shows the rating dialog.
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.double.tap.screen.onandoff&hl=en"));
			startActivity(rateIntent);
			SharedPrefsClass.setAppRateStatus(MainActivity.this,true);

			break;

		case R.id.rel_feedback:
		   SendEmail();
				
			break;

		case R.id.rel_share:

			// Shares plain text with the app name and store link through a chooser titled with
			// how_share.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					"Checkout "
							+ getResources().getString(R.string.app_name)
							+ " app:https://play.google.com/store/apps/details?id=com.double.tap.screen.onandoff&hl=en");
			startActivity(Intent.createChooser(shareIntent,
					getResources().getString(R.string.how_share)));

			break;

		case R.id.rel_uninstall:
	  	
		  

			// Requests an interstitial and opens the uninstall dialog in the same click, so the ad
			// can appear on top of the dialog.
			miInterstitialAd.loadAd(interstitialAdRequest);
			miInterstitialAd.setAdListener(new AdListener() {




				@Override
				public void onAdClosed() {
					super.onAdClosed();



				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					miInterstitialAd.show();



				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

			});





			show_PopUp_Uninstall(MainActivity.this);

			break;

		default:
			break;
		}

	}

	/**
	 * Opens a mail chooser with a mailto URI. Its subject is built as "android : release ,
	 * VERSIONNAME , sdk=level ; App Version : name", where each part is read from the running
	 * device and the app's package info.
	 */
	private void SendEmail() {

		Intent send = new Intent(Intent.ACTION_SENDTO);
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		String Appversion = pInfo.versionName;

		StringBuilder uriText = new StringBuilder();
		
		uriText.append("android : ").append(android.os.Build.VERSION.RELEASE);
		
		// Reads every public int field of Build.VERSION_CODES. getInt ignores its object argument
		// for static fields, and a failed read leaves -1, which never equals SDK_INT. Every name
		// whose value matches SDK_INT is appended, so two names sharing one level would both
		// appear, and no match appends nothing.
		Field[] fields = Build.VERSION_CODES.class.getFields();
		
		for (Field field : fields) {
		    String fieldName = field.getName();
		    int fieldValue = -1;

		    try {
		        fieldValue = field.getInt(new Object());
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    } catch (IllegalAccessException e) {
		        e.printStackTrace();
		    } catch (NullPointerException e) {
		        e.printStackTrace();
		    }

		    if (fieldValue == Build.VERSION.SDK_INT) {
		    
		        uriText.append(" , ").append(fieldName).append(" , ");
		        uriText.append("sdk=").append(fieldValue);
		        
		    }
		}
		
		uriText.append(" ; App Version : ").append(Appversion);

		// The address and the subject are URI-encoded, so spaces, commas and semicolons survive
		// inside the mailto query.
		String uriString = "mailto:" + Uri.encode("feedback@app.example")
				+"?subject="+Uri.encode(uriText.toString());
		
		Uri uri = Uri.parse(uriString);

		send.setData(uri);
		startActivity(Intent.createChooser(send, "Send mail..."));

		
	}

	// popup alert dialog

	private void show_PopUp_Uninstall(final Context activity) {
		// Shows the uninstall confirmation using the upgrade_account_popup layout with its default
		// texts. The dialog width is 90% of the visible frame, for example 972 pixels for a
		// visible width of 1080. Any exception is swallowed, and then no dialog appears.
		try {
			final Rect displayRectangle = new Rect();
			// The cast requires an Activity, and MainActivity.this is always what gets passed in.
			final Window window = ((Activity) activity).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			// inflate the layout of the popup window

			final Dialog customDialog = new Dialog(activity);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			customDialog.setCancelable(true);
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.upgrade_account_popup, null);
			final TextView tv_upgrade_account = (TextView) view
					.findViewById(R.id.tv_upgrade_account);
			final TextView btn_cancel = (TextView) view
					.findViewById(R.id.btn_cancel);
			final TextView btn_upgrade = (TextView) view
					.findViewById(R.id.btn_upgrade);
			LinearLayout btns_layout = (LinearLayout) view
					.findViewById(R.id.buttons_layout);
			// Padding is given in raw pixels, not in dp.
			btns_layout.setPadding(20, 0, 20, 25);

			btn_cancel.setTypeface(Font_Medium);
			btn_upgrade.setTypeface(Font_Medium);
			tv_upgrade_account.setTypeface(Font_Regular);

			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					customDialog.dismiss();

				}
			});

			// The confirm button requests an interstitial, removes this app's admin status, clears
			// both flags, stops the service and unchecks both switches. With admin removed,
			// checkPermissions will ask for admin again the next time a switch is turned on.
			btn_upgrade.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					miInterstitialAd.loadAd(interstitialAdRequest);
					miInterstitialAd.setAdListener(new AdListener() {




						@Override
						public void onAdClosed() {
							super.onAdClosed();



						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdLoaded() {
							miInterstitialAd.show();



						}

						@Override
						public void onAdOpened() {
							super.onAdOpened();
						}

					});
					



					mDevicePolicyManager.removeActiveAdmin(mComponentName);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.disableadmin),Toast.LENGTH_SHORT).show();

					SharedPrefsClass.setTapServiceLockStatus(MainActivity.this,false);

					SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this,false);
					stopService(new Intent(MainActivity.this,DoubleTapLockService.class));

					// Unchecking fires the switch listeners, which only write false again.
					screen_off.setChecked(false);
					screen_on.setChecked(false);

					customDialog.dismiss();
				}
			});

			customDialog.setContentView(view);
			customDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9),
					LayoutParams.WRAP_CONTENT);
			customDialog.show();

		} catch (Exception e) {

		}
	}

	 

    /**
     * The stored count climbs from 0 to 5, one step per back press, and each step finishes the
     * activity. Example: from 0, five presses reach 5, and the sixth press shows the rating dialog
     * if the app is not rated. Choosing Quit there saves 0. After the app is rated, a count of 5
     * is never changed again, so every later back press just finishes.
     */
    @Override
    public void onBackPressed() {
    	
    	boolean isRated= SharedPrefsClass.getAppRateStatus(MainActivity.this);
		rateCount = SharedPrefsClass.getAppRateCount(MainActivity.this);
		
		if (rateCount == 5) {

			if (!isRated) {
				final Rect displayRectangle = new Rect();
				final Window window = getWindow();
				window.getDecorView()
						.getWindowVisibleDisplayFrame(displayRectangle);

				// inflate the layout of the popup window

				final Dialog customDialog = new Dialog(MainActivity.this);
				customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDialog
						.getWindow()
						.setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
				customDialog.setCancelable(true);
				LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
				View view = inflater.inflate(R.layout.upgrade_account_popup,
						null);
				final TextView tv_upgrade_account = (TextView) view
						.findViewById(R.id.tv_upgrade_account);
				final TextView btn_cancel = (TextView) view
						.findViewById(R.id.btn_cancel);
				final TextView btn_upgrade = (TextView) view
						.findViewById(R.id.btn_upgrade);

				// Reuses the upgrade_account_popup layout, giving it Quit and RateUs button texts
				// and the ratetxt1 message.
				btn_cancel.setText(getResources().getString(R.string.Quit));
				btn_upgrade.setText(getResources().getString(R.string.RateUs));

				tv_upgrade_account.setText(getResources().getString(
						R.string.ratetxt1));
				LinearLayout btns_layout = (LinearLayout) view
						.findViewById(R.id.buttons_layout);
				btns_layout.setPadding(20, 0, 20, 25);

				btn_cancel.setTypeface(Font_Medium);

				btn_upgrade.setTypeface(Font_Medium);

				tv_upgrade_account.setTypeface(Font_Regular);

				btn_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();

						// Example: the count of 5 becomes 6, wraps to 0 and is saved, so the
						// dialog returns after six more back presses.
						rateCount = rateCount + 1;
						
						if (rateCount > 5) {
							
							rateCount = 0;

						}
					SharedPrefsClass.setAppRateCount(MainActivity.this, rateCount);
					// A new load is requested, but the ad is shown only if isLoaded is already
					// true at this moment, before the activity finishes.
					miInterstitialAd.loadAd(interstitialAdRequest);
					
					if ( miInterstitialAd.isLoaded()) {
						miInterstitialAd.show();
					}
						
					 MainActivity.this.finish();
					}
				});

				// Rate Us marks the app as rated and closes the dialog. It neither finishes the
				// activity nor changes the count.
				btn_upgrade.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent rateIntent = new Intent(Intent.ACTION_VIEW);
						rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.double.tap.screen.onandoff&hl=en"));

						startActivity(rateIntent);

						SharedPrefsClass.setAppRateStatus(MainActivity.this,true);

						
						customDialog.dismiss();

					}
				});

				customDialog.setContentView(view);
				customDialog.getWindow().setLayout(
						(int) (displayRectangle.width() * 0.9),
						LayoutParams.WRAP_CONTENT);
				customDialog.show();
			
			} else {
			 MainActivity.this.finish();
			}
			
           } else {

        	// Example: a stored 3 becomes 4 and is saved. The wrap check only matters if the
        	// stored value is already above 4 and not 5.
        	rateCount = rateCount + 1;
			if (rateCount > 5) {
				rateCount = 0;

			}
			SharedPrefsClass.setAppRateCount(MainActivity.this, rateCount);
			 MainActivity.this.finish();
		}

	}
    
    @Override
    public void onPause() {
    	super.onPause();

    	// The banner's pause, resume and destroy calls follow the activity lifecycle so that it
    	// stops its work while the activity is hidden or gone.
    	adView.pause();
    } 

    @Override
    public void onResume() {
        super.onResume();

        // resume the ad view if paused
        adView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy the ad view
        adView.destroy();

    }

	/**
	 * num is 1 for screen_off or 2 for screen_on and becomes pendingSwitch when Grant is pressed.
	 * The message joins four strings and bolds the two headers. Example: a 10-character admin
	 * header and a 40-character admin message give boldspanStart 50, so the second bold span
	 * covers 50 to 50 plus the usage header length. The dialog fills 95% of the visible width and
	 * 85% of the height, and any exception is swallowed.
	 */
	private void show_PopUp_PermissionAccess(final Context activity, final int num) {
		try {
			final Rect displayRectangle = new Rect();
			final Window window = ((Activity) activity).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			// inflate the layout of the popup window

			final Dialog customDialog = new Dialog(activity);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    // Not cancelable, so the user must choose Cancel or Grant. Cancel runs syncSwitches,
		    // which unchecks the switch just turned on if permissions are still missing.
		    customDialog.setCancelable(false);
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.permission_dialog, null);
			final TextView tv_upgrade_account = (TextView) view
					.findViewById(R.id.tv_upgrade_account);
			String dev_header=getResources().getString(R.string.device_admin_header);
			String dev_header_msg = getResources().getString(R.string.msg_device_admin);
			String usage_header = getResources().getString(R.string.usage_access);
			String usage_msg= getResources().getString(R.string.usage_access_msg);
			
			String finalString = dev_header + dev_header_msg + usage_header + usage_msg;
			
			int boldspanStart=dev_header.length()+dev_header_msg.length();
			
			
			Spannable sb = new SpannableString(finalString);
			   // Spans to make both headers bold
			   sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, dev_header.length(), 0);
			   sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), boldspanStart, boldspanStart+usage_header.length(), 0);
			   
			   tv_upgrade_account.setText(sb);
			 
			final TextView tv_header= (TextView) view.findViewById(R.id.tv_header);
			tv_header.setVisibility(View.VISIBLE);
			
			final TextView btn_cancel = (TextView) view
					.findViewById(R.id.btn_cancel);
			final TextView btn_upgrade = (TextView) view
					.findViewById(R.id.btn_upgrade);
			final TextView tv_battery_usage = (TextView) view.findViewById(R.id.tv_battery);
			btn_upgrade.setText(getResources().getString(R.string.grant));
			LinearLayout btns_layout = (LinearLayout) view
					.findViewById(R.id.buttons_layout);
			btns_layout.setPadding(20, 0, 20, 25);
			tv_battery_usage.setVisibility(View.VISIBLE);
			btn_cancel.setTypeface(Font_Medium);
			btn_upgrade.setTypeface(Font_Medium);
			tv_upgrade_account.setTypeface(Font_Regular);
			tv_header.setTypeface(Font_Medium);
			tv_battery_usage.setTypeface(Font_Medium);
			

			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// If both permissions happen to hold by now, syncSwitches restores the
					// switches from the stored flags. That also unchecks the switch just turned
					// on, because its flag was never written.
					syncSwitches();

					customDialog.dismiss();

				}
			});

			btn_upgrade.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					// Records which switch asked before checkPermissions, so the matching flag is
					// set once both permissions hold.
					pendingSwitch = num;
					checkPermissions();

				}
			});

			customDialog.setContentView(view);
			customDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.95),
					(int) (displayRectangle.height() * 0.85));
			customDialog.show();

		} catch (Exception e) {

		}
	}
	
	
}
