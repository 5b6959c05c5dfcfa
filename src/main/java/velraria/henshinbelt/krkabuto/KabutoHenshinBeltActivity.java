/*
 * Runs a belt toy screen: the user picks one of two forms from a grid, watches the form fly in,
 * transform and split into parts, then works a stag button and three number buttons to play an
 * attack. Control passes through animation-end listeners, MediaPlayer completion callbacks and
 * delayed Handler steps, and each one calls the next stage. The chain runs form pick, fly-in, full
 * body, parts, stag open, stag close, reset; after a reset it runs attack pick, numbers, rev
 * frames, normal frames, finish clips, reset. All stages share selectKabuto to choose regular or
 * dark assets, along with the frame counters and the four player fields. A banner loads with the
 * screen, and resetAll schedules an interstitial seven seconds after each sequence ends.
 */
package velraria.henshinbelt.krkabuto;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;

import java.io.IOException;
import java.util.ArrayList;

import velraria.henshinbelt.krkabuto.adap.AllAdapter;
import velraria.henshinbelt.krkabuto.util.DataCollection;
import velraria.henshinbelt.krkabuto.util.GoogleAnalyticsRequest;

public class KabutoHenshinBeltActivity extends Activity {
	ImageView imFull,imPartA,imPartB1,imPartB2,imPartB3;
	ImageView imSiluetCenter,imSiluet1,imSiluet2,imSiluet3,imEfectBg,imStag,imFly,imIconKabuto;
	RelativeLayout btnStag,btnIconKabuto,btnOne,btnTwo,btnThree;
	ImageView btnReset;
	
	AllAdapter adap;
	GridView gvCar;
	
	Uri mUriGlobal;
	Bundle bunSaved;
	Animation alphaShow,alphaOut,alphaFly,moveBody,moveFullBody,moveFullBodyOut,siluet1,siluet2,siluet3,siluetCenter;
	
	Animation.AnimationListener alphaInAnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	Animation.AnimationListener alphaOutAnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	/**
	 * The fly-in fade is the only route into the henshin: when it ends, showKabutoFull marks the
	 * body as inserted and starts the full-body slide.
	 */
	Animation.AnimationListener alphaFlyAnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
			showKabutoFull();
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};

	Animation.AnimationListener moveBodyAnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	Animation.AnimationListener siluet1AnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	Animation.AnimationListener siluet2AnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	Animation.AnimationListener siluet3AnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	Animation.AnimationListener siluetCenterAnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	/**
	 * When the full body has slid in, it is swapped for the separate part images and the red
	 * silhouettes start blinking; soundHenshin's completion later stops and hides those
	 * silhouettes.
	 */
	Animation.AnimationListener moveFullBodyAnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
			showKabutoPart();
			showEfectSiluet(true);
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	/**
	 * Ends a form swap: once the old body has slid out, showKabutoFly brings in the form now held
	 * in selectKabuto.
	 */
	Animation.AnimationListener moveFullBodyOutAnimList = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
			showKabutoFly();
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}
	};
	
	/**
	 * Set from grid positions 0 or 1 and read by every asset choice: 0 picks the regular image and
	 * sound set, any other value the dark set.
	 */
	int selectKabuto = 0;
	/**
	 * Form whose body is on screen, copied from selectKabuto in showKabutoFly; outKabutoFull needs
	 * it because the grid click has already overwritten selectKabuto with the new pick by then.
	 */
	int selectTemp = 0;
	/**
	 * Grid position of the chosen attack, always 2 or more here; soundAttackFinish adds the
	 * clock-over clip only when it is 3.
	 */
	int selectKabutoAttack = 0;
	
	/*
	 * select Kabuto
	 * 0 = Kabuto
	 * 1 = Dark Kabuto
	 */
	Boolean firstRun = true;
	/**
	 * True while the grid is open; onBackPressed then only closes the grid instead of leaving.
	 */
	Boolean statusHorActive = false;
	/**
	 * Becomes true at the first henshin and is not reset here, so every later form pick takes the
	 * swap-out path through outKabutoFull.
	 */
	Boolean statusInsert = false;
	
	Boolean showLogo = false;
	
	String LOG_TAG="AdsHenshinBelt";
	/**
	 * Every live instance, added in onCreate and removed in onDestroy, so finishAll can close them
	 * from anywhere in the process.
	 */
	private static ArrayList<KabutoHenshinBeltActivity> activities = new ArrayList<KabutoHenshinBeltActivity>();
	
	MediaPlayer mpButton = null;
	MediaPlayer mpWaiting = null;
	MediaPlayer mpIntro = null;
	MediaPlayer mpAttack = null;

	/**
	 * Frame index into the stag image arrays: 0 for the first press, then 1 and 2 for the two
	 * frames of the second press.
	 */
	int countStag = 0;
	/**
	 * Frame index into DataCollection.efectBackgroud; showKabutoFull sets it to 0 and
	 * changeEfectBackgroud advances it.
	 */
	int countBackground = 0;
	/**
	 * Frame index shared by the rev and the normal attack stag sequences; each sequence sets it
	 * back to 0 when it hands over.
	 */
	int countStagRev = 0;
	/**
	 * True from each henshin until the first stag press, so the button alternates between the
	 * opening step and the closing step.
	 */
	Boolean countStagNext = true;
	
	/**
	 * These hold only the most recently posted delayed step, because every step method replaces
	 * both the handler and the runnable; removeCallbacks in onBackPressed and onDestroy acts on
	 * that latest pair.
	 */
	private Handler myHandlerAds, myHandlerOther;
    private Runnable myRunnableAds, myRunnableOther;
   
    /**
     * Calls finish on each instance registered in activities.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Cancels the last posted delayed steps before either branch, so that step does not fire
    	// after the grid closes or the screen leaves.
    	myHandlerAds.removeCallbacks(myRunnableAds);
    	myHandlerOther.removeCallbacks(myRunnableOther);
    	// With the grid open, Back only hides it and the belt state stays as it is.
    	if(statusHorActive) {
    		gvCar.setVisibility(View.GONE);
    		statusHorActive = false;
    	}
    	else {
    		// Stops and releases the players before leaving, then starts ExitActivity as the root
    		// of a fresh task, clearing the existing one.
    		clearSound();
    	   super.onBackPressed();
    		Intent startMain = new Intent(KabutoHenshinBeltActivity.this, ExitActivity.class);
    	    startMain.addCategory(Intent.CATEGORY_HOME);
    	    startMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	    startActivity(startMain);

    	    finish();
    	}
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bunSaved = savedInstanceState;
        activities.add(this);
        
    	// setDefaultUncaughtExceptionHandler is static, so although it is called through the
    	// current thread it installs the handler for all threads of the process; each onCreate
    	// installs a new instance.
    	Thread.currentThread().setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        setContentView(R.layout.layout_kabuto);
        
        imFull = (ImageView) findViewById(R.id.im_full_part);
        imPartA = (ImageView) findViewById(R.id.im_part_a);
        imPartB1 = (ImageView) findViewById(R.id.im_part_b1);
        imPartB2 = (ImageView) findViewById(R.id.im_part_b2);
        imPartB3 = (ImageView) findViewById(R.id.im_part_b3);
        
        imSiluetCenter = (ImageView) findViewById(R.id.im_siluet_center);
        imSiluet1 = (ImageView) findViewById(R.id.im_siluet_1);
        imSiluet2 = (ImageView) findViewById(R.id.im_siluet_2);
        imSiluet3 = (ImageView) findViewById(R.id.im_siluet_3);
        
        imEfectBg = (ImageView) findViewById(R.id.im_efect_bg);
        imStag = (ImageView) findViewById(R.id.im_stag);
        imFly = (ImageView) findViewById(R.id.im_fly);
        imIconKabuto = (ImageView) findViewById(R.id.ic_kabuto);
        
        btnStag = (RelativeLayout) findViewById(R.id.rl_stag);
        btnIconKabuto = (RelativeLayout) findViewById(R.id.rl_kabuto);
        btnOne = (RelativeLayout) findViewById(R.id.rl_one);
        btnTwo = (RelativeLayout) findViewById(R.id.rl_two);
        btnThree = (RelativeLayout) findViewById(R.id.rl_three);
        
        // All effect, body and number-button views start hidden, and the stag button stays
        // disabled until showKabutoFull enables it.
        imFull.setVisibility(View.GONE);
        imPartA.setVisibility(View.GONE);
        imPartB1.setVisibility(View.GONE);
        imPartB2.setVisibility(View.GONE);
        imPartB3.setVisibility(View.GONE);
        imStag.setVisibility(View.GONE);
        imFly.setVisibility(View.GONE);
        
        imSiluetCenter.setVisibility(View.GONE);
        imSiluet1.setVisibility(View.GONE);
        imSiluet2.setVisibility(View.GONE);
        imSiluet3.setVisibility(View.GONE);
        
        imEfectBg.setVisibility(View.GONE);
        btnOne.setVisibility(View.GONE);
        btnTwo.setVisibility(View.GONE);
        btnThree.setVisibility(View.GONE);
        
        btnStag.setEnabled(false);
        
        gvCar = (GridView) findViewById(R.id.lvGrid);
	    // The first grid offers the two forms; positions 0 and 1 map straight to selectKabuto.
	    adap = new AllAdapter(DataCollection.logoGridViewFirst, this, DataCollection.nameGridViewFirst);
	    gvCar.setAdapter(adap);
    	alphaShow = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
    	alphaShow.setAnimationListener(alphaInAnimList);
    	
    	alphaOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
    	alphaOut.setAnimationListener(alphaOutAnimList);
    	
    	alphaFly = AnimationUtils.loadAnimation(this, R.anim.alpha_show_fly);
    	alphaFly.setAnimationListener(alphaFlyAnimList);
    	
    	moveBody = AnimationUtils.loadAnimation(this, R.anim.move_body);
    	moveBody.setAnimationListener(moveBodyAnimList);
    	
    	moveFullBody = AnimationUtils.loadAnimation(this, R.anim.move_full_body_in);
    	moveFullBody.setAnimationListener(moveFullBodyAnimList);
    	
    	moveFullBodyOut = AnimationUtils.loadAnimation(this, R.anim.move_full_body_out);
    	moveFullBodyOut.setAnimationListener(moveFullBodyOutAnimList);
    	
    	siluet1 = AnimationUtils.loadAnimation(this, R.anim.blink_1);
    	siluet1.setAnimationListener(siluet1AnimList);
    	
    	siluet2 = AnimationUtils.loadAnimation(this, R.anim.blink_2);
    	siluet2.setAnimationListener(siluet2AnimList);
    	
    	siluet3 = AnimationUtils.loadAnimation(this, R.anim.blink_3);
    	siluet3.setAnimationListener(siluet3AnimList);
    	
    	siluetCenter = AnimationUtils.loadAnimation(this, R.anim.blink_center);
    	siluetCenter.setAnimationListener(siluetCenterAnimList);
    	
    	// The first press after a henshin opens the stag with countStag 0. The second press plays
    	// the closing frames from countStag 1 and disables the button until the next henshin.
    	btnStag.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v) {
        	  if(countStagNext){
        		  countStag = 0;
        	  }
        	  else {
        		  countStag = 1;
        		  btnStag.setEnabled(false);
        	  }
        	  changeNormalStagKabuto();
          }
        });
    	
    	btnIconKabuto.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
        	  // The flag is set before the grid shows, so Back can close it again.
        	  statusHorActive = true;
        	  soundButton();
        	  gvCar.setVisibility(View.VISIBLE);
          }
        });
    	
    	// The three number buttons appear one at a time: each plays its clip, and
    	// soundButtonNumber's completion reveals the next button.
    	btnOne.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
        	  soundButtonNumber(1);
          }
        });
    	
    	btnTwo.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
        	  soundButtonNumber(2);
          }
        });
    	
    	btnThree.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
        	  soundButtonNumber(3);
          }
        });
    	
    	gvCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	  	soundButton(); 
		    	  	statusHorActive = false;
		    	  	// Positions below 2 choose a form; any higher position starts an attack on the
		    	  	// form already shown.
		    	  	if(position < 2) {
		    	  		selectKabuto = position;
				    	imIconKabuto.setImageResource(DataCollection.logoGridViewFirst[position]);
				    	// A body is already on screen, so it is swapped out first;
				    	// moveFullBodyOut's listener then flies in the new form.
				    	if(statusInsert) {
				    		outKabutoFull();
				    	}
				    	else{
				    		showKabutoFly();
				    	}
		    	  	}
		    	  	else {
		    	  		// Attack path: the rev counter is reset and the silhouettes blink with a
		    	  		// green centre. The form icon is locked until resetAll. Position 2 shows
		    	  		// button one at once; other positions play clock-up first, and its
		    	  		// completion shows button one.
		    	  		countStagRev = 0;
		    	  		selectKabutoAttack = position;
		    	  		showEfectSiluet(false);
		    	  		btnIconKabuto.setEnabled(false);
		    	  		if(position == 2) {
		    	  			btnOne.setVisibility(View.VISIBLE);
		    	  		}
		    	  		else{
		    	  			soundClockUpOver(true);
		    	  		}
		    	  	}
		    	gvCar.setVisibility(View.GONE);
		      }
		    });
    	
    	// Players created with no source, so the fields are non-null before any sound plays; each
    	// sound method replaces its field with a new player.
    	mpButton = new MediaPlayer();
    	mpWaiting = new MediaPlayer();
    	mpIntro = new MediaPlayer();
    	mpAttack = new MediaPlayer();
    	
    	// No-op runnables give both fields a value, so removeCallbacks has something to pass
    	// before any step is posted.
    	myHandlerAds = new Handler();
    	myRunnableAds = new Runnable() {
            public void run() {
            }
        };
        
        myHandlerOther = new Handler();
    	myRunnableOther = new Runnable() {
            public void run() {
            	
            }
        };
        
        RelativeLayout btnShare = (RelativeLayout) findViewById(R.id.rl_share);
        RelativeLayout btnRingtone = (RelativeLayout) findViewById(R.id.rl_ringtone);
        
        btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToShare();
			}
		});
        
        btnRingtone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				goToRingtone();
			}
		});
        
        // Reports this screen to analytics under a fixed name, then starts the banner.
        GoogleAnalyticsRequest.setRequestAnalytics(KabutoHenshinBeltActivity.this, "Kabuto Belt");
        
        buildAds();
	}
	
	AdView adView;
	
	/**
	 * The banner loads while it is hidden; the listener makes it visible once an ad loads or
	 * opens, so no empty space shows before that.
	 */
	private void buildAds (){
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setVisibility(View.GONE);
        adView.loadAd(adRequest); 
        
        adView.setAdListener(new AdListener(){
            public void onAdOpened(){
              adView.setVisibility(View.VISIBLE);
            }

            public void onAdLoaded(){
              adView.setVisibility(View.VISIBLE);
            }
          });
	}
	
	private void goToRingtone (){
		// Opens RingtoneActivity on top of this screen with a slide-left transition; this activity
		// and its belt state stay in place.
		Intent ringtone = new Intent(KabutoHenshinBeltActivity.this, RingtoneActivity.class);
		startActivity(ringtone);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}
	
	private void goToShare (){
		// Hands a fixed text and subject to whichever app the user picks from the system chooser.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Check out ~ Kamen Rider Kabuto Henshin Belt ~  in http://beltapps.example";
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kabuto Henshin Belt");
		startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        activities.remove(this);
        // Pending steps and sounds end with the screen.
        myHandlerAds.removeCallbacks(myRunnableAds);
        myHandlerOther.removeCallbacks(myRunnableOther);
        clearSound();
        AdBuddiz.onDestroy();
        if (adView != null) {
            adView.destroy();
          } 
    }
    
    @Override
    public void onPause() {
        // The banner pauses and resumes with the activity, so it does not refresh while the screen
        // is hidden.
        if (adView != null) {
            adView.pause();
          } 
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
          } 
    }
	
	private void resetAll() {
		// Every sequence ends here: after the stag closes, after the attack finish and after
		// clock-over. The silhouettes are cleared, the form icon is enabled again, and the grid
		// switches to the chosen form's list, whose entries from position 2 on are treated as
		// attacks.
		clearEfectSiluet();
		hideEfectSiluet();
		btnIconKabuto.setEnabled(true);
		if(selectKabuto == 0) { 
			adap = new AllAdapter(DataCollection.logoGridViewKabuto, this, DataCollection.nameGridView);
		}
		else {
			adap = new AllAdapter(DataCollection.logoGridViewDark, this, DataCollection.nameGridView);
		}
	    gvCar.setAdapter(adap);
	    
	    myHandlerAds = new Handler();
    	myRunnableAds = new Runnable() {
            public void run() {
            	showAds();
            }
        };
        // A fresh handler is made on each reset, and the interstitial follows 7 s later.
        myHandlerAds.postDelayed(myRunnableAds,7000L);
	}
	
	//show AdBuddiz interstitial
	private void showAds() {
	    // Runs from the delayed step in resetAll; it configures the ad SDK, then caches and shows
	    // an interstitial in one go.
	    AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);
	    AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
	    AdBuddiz.cacheAds(this);
	    AdBuddiz.showAd(this);
	}
	
	//start kabuto fly
	private void showKabutoFly() {
		if(selectKabuto == 0) {
			imFly.setImageResource(R.drawable.im_kabuto_fly);
		}
		else {
			imFly.setImageResource(R.drawable.im_dark_kabuto_fly);
		}
		imFly.setVisibility(View.VISIBLE);
		// The fade's end calls showKabutoFull, while soundIntroFly(true) separately chains the
		// shared fly clip into the form's own clip.
		imFly.startAnimation(alphaFly);
		soundIntroFly(true);
		selectTemp = selectKabuto;
	}
	
	private void showKabutoFull() {
		// countStag 0 and countStagNext true make the next stag press the opening step;
		// countBackground 0 makes the effect restart from its first frame.
		statusInsert = true;
		countStag = 0;
		countStagNext = true;
		countBackground = 0;
		btnStag.setEnabled(true);
		if(selectKabuto == 0) {
			imFull.setImageResource(R.drawable.im_kabuto_full);
		}
		else {
			imFull.setImageResource(R.drawable.im_dark_kabuto_full);
		}
		imFull.setVisibility(View.VISIBLE);
		imFull.startAnimation(moveFullBody);
		soundHenshin();
		changeEfectBackgroud();
		// The grid returns to the two-form list, so after a henshin the next pick is a form, not
		// an attack, until resetAll switches the list.
		adap = new AllAdapter(DataCollection.logoGridViewFirst, this, DataCollection.nameGridViewFirst);
	    gvCar.setAdapter(adap);
	}
	
	private void showKabutoPart() {
		// The full-body image is stopped and hidden before the parts appear, so the two never
		// overlap; imStag gets its first frame here.
		imFull.clearAnimation();
		imFull.setVisibility(View.GONE);
		if(selectKabuto == 0) {
			imPartA.setImageResource(R.drawable.im_body_kabuto_a);
			imPartB1.setImageResource(R.drawable.im_body_kabuto_b1);
			imPartB2.setImageResource(R.drawable.im_body_kabuto_b2);
			imPartB3.setImageResource(R.drawable.im_body_kabuto_b3);
			imStag.setImageResource(R.drawable.im_body_kabuto_c1);
		}
		else{
			imPartA.setImageResource(R.drawable.im_body_dark_a);
			imPartB1.setImageResource(R.drawable.im_body_dark_b1);
			imPartB2.setImageResource(R.drawable.im_body_dark_b2);
			imPartB3.setImageResource(R.drawable.im_body_dark_b3);
			imStag.setImageResource(R.drawable.im_body_dark_c1);
		}
		imPartA.setVisibility(View.VISIBLE);
		imPartB1.setVisibility(View.VISIBLE);
		imPartB2.setVisibility(View.VISIBLE);
		imPartB3.setVisibility(View.VISIBLE);
		imStag.setVisibility(View.VISIBLE);
	}
	
	private void outKabutoFull() {
		// Undoes showKabutoPart: the parts and silhouettes are stopped and hidden, and the
		// previous form's full image is shown from selectTemp. soundPutOn then plays, and its
		// completion slides the body out.
		imPartA.clearAnimation();
		imPartB1.clearAnimation();
		imPartB2.clearAnimation();
		imPartB3.clearAnimation();
		imStag.clearAnimation();
		clearEfectSiluet();
		hideEfectSiluet();
		imPartA.setVisibility(View.GONE);
		imPartB1.setVisibility(View.GONE);
		imPartB2.setVisibility(View.GONE);
		imPartB3.setVisibility(View.GONE);
		imStag.setVisibility(View.GONE);
		if(selectTemp == 0) {
			imFull.setImageResource(R.drawable.im_kabuto_full);
		}
		else {
			imFull.setImageResource(R.drawable.im_dark_kabuto_full);
		}
		imFull.setVisibility(View.VISIBLE);
		soundPutOn();
	}
	
	private void changeEfectBackgroud() {
		// Each run shows frame countBackground and, while the count stays below 7, posts itself
		// again 250 ms later. Trace: frames 0 to 6 load at 250, 500 … 1750 ms, and the run that
		// loads index 6 raises the count to 7 and hides the view.
		myHandlerOther = new Handler();
    	myRunnableOther = new Runnable() {
            public void run() {
            	imEfectBg.setVisibility(View.VISIBLE);
            	imEfectBg.setImageResource(DataCollection.efectBackgroud[countBackground]);
				countBackground++;
				if(countBackground < 7) {
					changeEfectBackgroud();
				}
				else {
					imEfectBg.setVisibility(View.GONE);
				}
            }
        };
        myHandlerOther.postDelayed(myRunnableOther,250L);
	}
	
	private void clearEfectSiluet() {
		// Only stops the blink animations; hideEfectSiluet has to be called as well to remove the
		// views.
		imSiluetCenter.clearAnimation();
		imSiluet1.clearAnimation();
		imSiluet2.clearAnimation();
		imSiluet3.clearAnimation();
	}
	
	private void hideEfectSiluet() {
		imSiluetCenter.setVisibility(View.GONE);
		imSiluet1.setVisibility(View.GONE);
		imSiluet2.setVisibility(View.GONE);
		imSiluet3.setVisibility(View.GONE);
	}
	
	private void showEfectSiluet(Boolean status) {
		// true gives the all-red set used after the henshin and on stag open. false, used for
		// attacks, swaps only the centre image to green, and the three outer images stay red.
		clearEfectSiluet();
		if(status) {
			if(selectKabuto == 0) {
				imSiluetCenter.setImageResource(R.drawable.im_siluet_kabuto_red_center);
				imSiluet1.setImageResource(R.drawable.im_siluet_kabuto_red_1);
				imSiluet2.setImageResource(R.drawable.im_siluet_kabuto_red_2);
				imSiluet3.setImageResource(R.drawable.im_siluet_kabuto_red_3);
			}
			else {
				imSiluetCenter.setImageResource(R.drawable.im_siluet_dark_red_center);
				imSiluet1.setImageResource(R.drawable.im_siluet_dark_red_1);
				imSiluet2.setImageResource(R.drawable.im_siluet_dark_red_2);
				imSiluet3.setImageResource(R.drawable.im_siluet_dark_red_3);
			}
		}
		else {
			if(selectKabuto == 0) {
				imSiluetCenter.setImageResource(R.drawable.im_siluet_kabuto_green_center);
				imSiluet1.setImageResource(R.drawable.im_siluet_kabuto_red_1);
				imSiluet2.setImageResource(R.drawable.im_siluet_kabuto_red_2);
				imSiluet3.setImageResource(R.drawable.im_siluet_kabuto_red_3);
			}
			else {
				imSiluetCenter.setImageResource(R.drawable.im_siluet_dark_green_center);
				imSiluet1.setImageResource(R.drawable.im_siluet_dark_red_1);
				imSiluet2.setImageResource(R.drawable.im_siluet_dark_red_2);
				imSiluet3.setImageResource(R.drawable.im_siluet_dark_red_3);
			}
		}
		imSiluetCenter.setVisibility(View.VISIBLE);
		imSiluet1.setVisibility(View.VISIBLE);
		imSiluet2.setVisibility(View.VISIBLE);
		imSiluet3.setVisibility(View.VISIBLE);
		imSiluetCenter.startAnimation(siluetCenter);
		imSiluet1.startAnimation(siluet1);
		imSiluet2.startAnimation(siluet2);
		imSiluet3.startAnimation(siluet3);
	}
	
	private void changeNormalStagKabuto() {
		// countStag 0 shows frame 0, plays the stag click and the case-off intro, which then loops
		// the waiting clip, and blinks the red silhouettes. countStag 1 shows frame 1; 300 ms
		// later it shows frame 2, stops the waiting loop, starts the attack intro and moves the
		// third body part.
		if(selectKabuto == 0){
			imStag.setImageResource(DataCollection.stagNormalKabuto[countStag]);
			
		}
		else{
			imStag.setImageResource(DataCollection.stagNormalDarkKabuto[countStag]);
		}
		// Cleared on every call and set back only by showKabutoFull, so the button reaches the
		// closing step once per henshin.
		countStagNext = false;
		if(countStag == 0) {
			soundButtonStag();
			soundIntroCaseOff();
			showEfectSiluet(true);
		}
		else{
			myHandlerOther = new Handler();
	    	myRunnableOther = new Runnable() {
	            public void run() {
	            	countStag++;
					if(selectKabuto == 0){
						imStag.setImageResource(DataCollection.stagNormalKabuto[countStag]);
					}
					else{
						imStag.setImageResource(DataCollection.stagNormalDarkKabuto[countStag]);
					}
					soundIntroCaseOffFinish();
					moveBodyKabuto();
	            }
	        };
	        myHandlerOther.postDelayed(myRunnableOther,300L);
		}
	}
	
	private void changeRevAttackStagKabuto() {
		// Trace from countStagRev 0: frame 0 with the stag click, count 1, 300 ms; frame 1, count
		// 2, 300 ms; frame 2, count 3, then the case-off clip and a 2250 ms wait before the run
		// resets the count to 0 and starts changeNormalAttackStagKabuto.
		if(selectKabuto == 0){
			imStag.setImageResource(DataCollection.stagRevKabuto[countStagRev]);
		}
		else{
			imStag.setImageResource(DataCollection.stagRevDarkKabuto[countStagRev]);
		}
		if(countStagRev == 0) {
			soundButtonStag();
		}
		countStagRev++;
		myHandlerOther = new Handler();
    	myRunnableOther = new Runnable() {
            public void run() {
            	if(countStagRev < 3) {
    				changeRevAttackStagKabuto();
    			}
    			else {
    				countStagRev = 0;
    				changeNormalAttackStagKabuto();	
    			}
            }
        };
        // The longer wait gives the case-off clip time to play before the normal frames start.
        if(countStagRev == 3) {
        	soundIntroCaseOff();
        	myHandlerOther.postDelayed(myRunnableOther,2250L);
        }
        else {
        	myHandlerOther.postDelayed(myRunnableOther,300L);
        }
	}
	
	private void changeNormalAttackStagKabuto() {
		// Shows frames 0, 1 and 2 at 300 ms steps. The run after frame 2 raises the count to 3,
		// resets it to 0 and starts the two-part finish clip.
		if(selectKabuto == 0){
			imStag.setImageResource(DataCollection.stagNormalKabuto[countStagRev]);
			
		}
		else{
			imStag.setImageResource(DataCollection.stagNormalDarkKabuto[countStagRev]);
		}
		// At frame 0 the waiting loop and the case-off clip started during the rev frames are
		// stopped, so the finish clips play alone.
		if(countStagRev == 0) {
			soundButtonStag();
			if(mpWaiting != null) {
        		mpWaiting.stop();
        		mpWaiting.release();
        		mpWaiting = null;
        	}
        	if(mpIntro != null) {
        		mpIntro.stop();
        		mpIntro.release();
        		mpIntro = null;
        	}
		}
		myHandlerOther = new Handler();
    	myRunnableOther = new Runnable() {
            public void run() {
            	countStagRev++;
    			if(countStagRev < 3) {
    				changeNormalAttackStagKabuto();
    			}
    			else {
    				countStagRev = 0;
    				soundAttackFinish(true);
    			}
            }
        };
        myHandlerOther.postDelayed(myRunnableOther,300L);
	}
	
	private void moveBodyKabuto() {
		// Called from the closing stag step only, together with the attack intro.
		if(selectKabuto == 0) {
			imPartB3.setImageResource(R.drawable.im_body_kabuto_b3_move);
		}
		else{
			imPartB3.setImageResource(R.drawable.im_body_dark_b3_move);
		}
		imPartB3.setVisibility(View.VISIBLE);
		imPartB3.startAnimation(moveBody);
	}
	
	private void clearSound(){
		// Used on Back and on destroy. Stopping the waiting player here ends its loop, since the
		// next loop player is only made in the completion callback.
		if(mpButton != null) {
			mpButton.stop();
			mpButton.release();
			mpButton = null;
    	}
    	if(mpWaiting != null) {
    		mpWaiting.stop();
    		mpWaiting.release();
    		mpWaiting = null;
    	}
    	if(mpIntro != null) {
    		mpIntro.stop();
    		mpIntro.release();
    		mpIntro = null;
    	}
    	if(mpAttack != null) {
    		mpAttack.stop();
    		mpAttack.release();
    		mpAttack = null;
    	}
	}
	
	/**
	 * Releases a player that has finished and clears the field that still holds it, so clearSound
	 * never stops a released player.
	 */
	private void releaseSound(MediaPlayer mp){
		mp.release();
		// The identity checks matter because a field may already hold a newer player: a second
		// click creates a new mpButton before the first has finished, and that newer field must
		// not be cleared.
		if(mpButton == mp) {
			mpButton = null;
		}
		if(mpWaiting == mp) {
			mpWaiting = null;
		}
		if(mpIntro == mp) {
			mpIntro = null;
		}
		if(mpAttack == mp) {
			mpAttack = null;
		}
	}
	
	private void soundButton(){
		// Every sound method follows this pattern: a new player goes into the field, it is
		// prepared from the raw resource, the completion is attached and playback starts. Any
		// exception is swallowed, and the completion never runs then, so a chain that depends on
		// it stops at that clip.
		mpButton = new MediaPlayer();
		Uri mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.click);
		try {
		    mpButton.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpButton.setDataSource(getApplicationContext(), mUri);
		    mpButton.prepare();
		    mpButton.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  
	    	    }
	    	});
		    mpButton.start();
		} catch (Exception e) {}
	}
	
	private void soundIntroFly(final Boolean status){
		// status true plays the shared fly clip, and its completion calls this method with false.
		// That call plays the form's own fly clip and ends the chain.
		mpIntro = new MediaPlayer();
		Uri mUri;
		
		if(status) {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_fly);
		}
		else {
			if(selectKabuto == 0) {
				mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_fly_kabuto_01);
			}
			else {
				mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_fly_dark_kabuto_01);
			}
		}
		try {
		    mpIntro.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpIntro.setDataSource(getApplicationContext(), mUri);
		    mpIntro.prepare();
		    mpIntro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  if(status) {
	    			  soundIntroFly(false);
	    		  }
	    	   }
	    	});
		    mpIntro.start();
		} catch (Exception e) {}
	}
	
	private void soundHenshin(){
		// The completion hides the red silhouettes started when the body slid in, so they blink
		// only while the henshin clip plays.
		mpIntro = new MediaPlayer();
		Uri mUri;
		
		if(selectKabuto == 0) {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.henshin_kabuto);
		}
		else {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.henshin_kabuto_dark);
		}
		try {
		    mpIntro.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpIntro.setDataSource(getApplicationContext(), mUri);
		    mpIntro.prepare();
		    mpIntro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  clearEfectSiluet();
	    		  hideEfectSiluet();
	    	   }
	    	});
		    mpIntro.start();
		} catch (Exception e) {}
	}
	
	private void soundOut(){
		// Plays alongside the slide-out animation; the next form's fly-in is driven by the
		// animation's end, not by this clip.
		mpIntro = new MediaPlayer();
		Uri mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.out_kabuto);
		try {
		    mpIntro.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpIntro.setDataSource(getApplicationContext(), mUri);
		    mpIntro.prepare();
		    mpIntro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  
	    	   }
	    	});
		    mpIntro.start();
		} catch (Exception e) {}
	}
	
	private void soundIntroCaseOff(){
		// The completion starts the waiting loop, so after the stag opens a waiting clip repeats
		// until the closing step, the attack or clearSound stops it.
		mpIntro = new MediaPlayer();
		Uri mUri;
		
		if(selectKabuto == 0) {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_case_off_kabuto);
		}
		else {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_case_off_dark_kabuto);
		}
		try {
		    mpIntro.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpIntro.setDataSource(getApplicationContext(), mUri);
		    mpIntro.prepare();
		    mpIntro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		 soundIntroCaseOffRepeat();
	    	   }
	    	});
		    mpIntro.start();
		} catch (Exception e) {}
	}
	
	private void soundIntroCaseOffRepeat(){
		// Restarts itself from its own completion, with a new player each time, until it is
		// stopped and released.
		mpWaiting = new MediaPlayer();
		Uri mUri;
		
		if(selectKabuto == 0) {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.waiting_kabuto);
		}
		else {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.waiting_kabuto_dark);
		}
		try {
		    mpWaiting.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpWaiting.setDataSource(getApplicationContext(), mUri);
		    mpWaiting.prepare();
		    mpWaiting.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		 soundIntroCaseOffRepeat();
	    	   }
	    	});
		    mpWaiting.start();
		} catch (Exception e) {}
	}
	
	private void soundIntroCaseOffFinish(){
		// The waiting loop and the case-off clip are stopped before the attack intro so they do
		// not overlap. The intro's completion disables the stag button and calls resetAll, which
		// makes attacks selectable.
		if(mpWaiting != null) {
    		mpWaiting.stop();
    		mpWaiting.release();
    		mpWaiting = null;
    	}
    	if(mpIntro != null) {
    		mpIntro.stop();
    		mpIntro.release();
    		mpIntro = null;
    	}
		mpAttack = new MediaPlayer();
		Uri mUri;
		
		if(selectKabuto == 0) {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.attack_kabuto_intro);
		}
		else {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.attack_kabuto_dark_intro);
		}
		try {
		    mpAttack.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpAttack.setDataSource(getApplicationContext(), mUri);
		    mpAttack.prepare();
		    mpAttack.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  btnStag.setEnabled(false);
	    		  resetAll();
	    	   }
	    	});
		    mpAttack.start();
		} catch (Exception e) {}
	}
	
	private void soundButtonStag(){
		// Shares mpButton with the click and number clips: a new player replaces the field while
		// an older one plays on until it completes.
		mpButton = new MediaPlayer();
		Uri mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.change_stag);
		try {
		    mpButton.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpButton.setDataSource(getApplicationContext(), mUri);
		    mpButton.prepare();
		    mpButton.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  
	    	    }
	    	});
		    mpButton.start();
		} catch (Exception e) {}
	}
	
	private void soundPutOn(){
		// The slide-out starts only after put-on completes, so the old body stays on screen for
		// the whole clip.
		mpIntro = new MediaPlayer();
		Uri mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.put_on);
		try {
		    mpIntro.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpIntro.setDataSource(getApplicationContext(), mUri);
		    mpIntro.prepare();
		    mpIntro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  imFull.startAnimation(moveFullBodyOut);
	    		  soundOut();
	    	   }
	    	});
		    mpIntro.start();
		} catch (Exception e) {}
	}
	
	private void soundAttackFinish(final Boolean statusIntro){
		// Two-part finish: true plays the intro and then calls itself with false. The second clip
		// ends in clock-over when the attack came from position 3, and in resetAll otherwise.
		mpAttack = new MediaPlayer();
		Uri mUri;
		
		if(statusIntro) {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.attack_finish_intro);
		}
		else {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.attack_finish);
		}
		try {
		    mpAttack.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpAttack.setDataSource(getApplicationContext(), mUri);
		    mpAttack.prepare();
		    mpAttack.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  if(statusIntro) {
	    			  soundAttackFinish(false);
	    		  }
	    		  else {
	    			  if(selectKabutoAttack == 3) {
	    				  soundClockUpOver(false);
	    			  }
	    			  else {
	    				  resetAll();
	    			  }
	    		  }
	    	   }
	    	});
		    mpAttack.start();
		} catch (Exception e) {}
	}
	
	private void soundClockUpOver(final Boolean statusUp){
		// true is used for attack positions above 2: clock-up plays before the count and then
		// reveals button one. false plays clock-over after an attack from position 3 and then
		// resets.
		mpAttack = new MediaPlayer();
		Uri mUri;
		
		if(statusUp) {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.clock_up);
		}
		else {
			mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.clock_over);
		}
		try {
		    mpAttack.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpAttack.setDataSource(getApplicationContext(), mUri);
		    mpAttack.prepare();
		    mpAttack.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  if(statusUp) {
	    			  btnOne.setVisibility(View.VISIBLE);
	    		  }
	    		  else{
	    			  resetAll();
	    		  }
	    	   }
	    	});
		    mpAttack.start();
		} catch (Exception e) {}
	}
	
	private void soundButtonNumber(final int idNumber){
		// Values 1 to 3 belong to the number buttons, and 4 is the rev clip that button three's
		// completion plays. Trace: 1 shows button two, 2 shows button three, 3 hides it and plays
		// the rev clip, and 4 starts the rev stag frames.
		mpButton = new MediaPlayer();
		Uri mUri = null;
		switch (idNumber) {
			case 1:
			     mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.number_1);
			     break;
			case 2:
			     mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.number_2);
			     break;
			case 3:
			     mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.number_3);
			     break;
			case 4:
			     mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.number_rev);
			     break;
		}
		try {
		    mpButton.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mpButton.setDataSource(getApplicationContext(), mUri);
		    mpButton.prepare();
		    mpButton.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	  public void onCompletion(MediaPlayer mp) {
	    		  releaseSound(mp);
	    		  switch (idNumber) {
					case 1:
					     btnOne.setVisibility(View.GONE);
					     btnTwo.setVisibility(View.VISIBLE);
					     break;
					case 2:
					     btnTwo.setVisibility(View.GONE);
					     btnThree.setVisibility(View.VISIBLE);
					     break;
					case 3:
						 btnThree.setVisibility(View.GONE);
						 soundButtonNumber(4);
					     break;
					case 4:
						changeRevAttackStagKabuto();
						 break;
				}
	    	    }
	    	});
		    mpButton.start();
		} catch (Exception e) {}
	}
	
	/**
	 * On OutOfMemoryError a heap dump is written to a fixed path, then the stack trace is printed
	 * and the handler that was the default before this one ends the process.
	 */
	public static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultHandler;

        public MyUncaughtExceptionHandler() {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            // One left by an earlier screen is passed over, so the trace is printed once.
            defaultHandler = current instanceof MyUncaughtExceptionHandler ? ((MyUncaughtExceptionHandler) current).defaultHandler : current;
        }

        @Override
        public void uncaughtException(Thread aThread, Throwable aThrowable) {
            // Only an exact OutOfMemoryError causes the dump, because the class is compared by
            // equality, so subclasses skip it.
            if (aThrowable.getClass().equals(OutOfMemoryError.class)) {

                try {
                    //Save heap dump
                    Debug.dumpHprofData("/sdcard/dump.hprof");
                } catch (IOException e) {
                    // A failed dump is only printed, and reporting continues with the original
                    // error.
                    e.printStackTrace();
                }
            }

            aThrowable.printStackTrace();
            // If there was no earlier default handler, nothing more runs here after the trace is
            // printed.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(aThread, aThrowable);
            }
        }

    }
}
