/*
 * Runs a top-down endless driving game on a SurfaceView. A background thread calls Step and then
 * Draw about every 25 ms, while touch, accelerometer and activity callbacks change the same
 * fields. The int state picks which screen is updated and drawn: menu, play, settings, high scores
 * or game over. In play, tilt steers the car and obstacles are spawned from lists tied to time
 * windows, then moved down in the parallel lists obstaclex, obstacley and obstacletype. An
 * obstacle that leaves the bottom scores points; one that hits the car is a pickup, costs armor or
 * ends the game. The first Draw must run before anything else that reads width and height, because
 * it records the canvas size and scales every bitmap through initialise.
 */
package com.lanrinor.speedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Random;

/**
 * Serves as its own render Runnable, touch listener and accelerometer listener. The click handler
 * is empty, and the long-click handler returns false.
 */
public class Surface extends SurfaceView implements Runnable,View.OnTouchListener,View.OnClickListener,View.OnLongClickListener,SensorEventListener
{

/**
 * car_img is rebuilt from unrotated_car_img by rotateCar on every play step. unrotated_car_img is
 * the bitmap that gets picked at random, scaled and swapped.
 */
Bitmap car_img,unrotated_car_img,play_img,settings_img,highscores_img,rating_img,moregames_img,exit_img,home_img;
Bitmap selected_play_img,selected_settings_img,selected_highscores_img,selected_rating_img,selected_moregames_img,selected_exit_img,selected_home_img;
Bitmap pause_img,pause_play_img,boost_img,selected_speed_img,instruction_img ,smoke_img,star_img,armor_img;
Bitmap sound_img,sound_mute_img,music_img,music_mute_img,share_img;
Bitmap street_img,menu_street_img;
/**
 * Indexed by obstacle type 0..35, the same index used by obstacle_points, obstacle_speed and
 * obstacle_lane. The four arrays must stay the same length.
 */
Bitmap[] obstacle_img;

/**
 * Recreated when play starts from the menu. Replay from the game-over screen reuses the existing
 * instance.
 */
Particles smoke;
/**
 * Hits the car can absorb before a collision ends the game. Reset to ARMOR_INITIAL on every start
 * and replay.
 */
int armor=ARMOR_INITIAL;
/**
 * After a damaging hit, flashCarTimes counts down FLASHSING_TIMES steps. During that time Draw
 * shows the car only on even counts, and further hits cost no armor.
 */
boolean flashCar=false;
int flashCarTimes=FLASHSING_TIMES;
/**
 * Minimum number of steps between two horn or siren sounds triggered by obstacles pushing each
 * other.
 */
static final int HORNING_TIMES = 100;
static final int FLASHSING_TIMES = 15;
static final int ARMOR_INITIAL = 3;
int horningCarTimes=HORNING_TIMES;
/**
 * isPlayingSpeedSound stops the boost sound from restarting while held. playSpeedSound holds its
 * SoundPool stream id so a touch-up can stop it.
 */
boolean isPlayingSpeedSound=false;
int playSpeedSound=0;
/**
 * Filled by saveScore at game over: finalscore is the run's score and localhighscore is the stored
 * best. The game-over screen compares the two.
 */
int localhighscore=0,finalscore = 0;

/**
 * laststep is when the last frame finished. start anchors the 3-second countdown before a level.
 */
long laststep,start;
boolean isRunning = false;
boolean initialised =false;
Thread thread = null;
int countdown;
Context context;
Activity activity;
/**
 * Both stay -1 until the first Draw reads the canvas size. Spawn positions, hit regions and
 * scaling all depend on them.
 */
int width=-1,height=-1;
/**
 * sensorx and sensory are the latest tilt values. The calibrate values are the zero point saved in
 * settings. carx is the car's horizontal centre and cary its top edge.
 */
float sensorx,sensory,calibratex=0,calibratey=0,carx,cary=400;
boolean default_lanscape=false;
/**
 * Position of the fading star shown when an obstacle scores. The countdown runs from 20 down to 0
 * steps.
 */
float scorestar_x=100,scorestar_y=200;
int scorestar_countdown=0;
SurfaceHolder ourholder;

float sensitivity=5;

/**
 * car_speed is how many pixels the road and obstacles move per step. max_speed is the multiplier
 * set by the current spawn window; it caps car_speed in Step.
 */
float car_speed=0,speedx,max_speed=1;

/**
 * One obstacle occupies the same index in all three lists. Every add and remove must touch all
 * three together, or the types stop matching the positions.
 */
ArrayList<Integer> obstaclex=new ArrayList<Integer>(),obstacley=new ArrayList<Integer>(),obstacletype=new ArrayList<Integer>();


/**
 * Vertical positions of the stacked street tiles. They are scrolled and wrapped in Step.
 */
float[] street_y;

//obstacle types
final int stone0=0, blue_lane1_car =1, blue_lane2_car=2, red_lane1_car=3, red_lane2_car=4,tree5=5,star1=6;
/**
 * Each constant is an index into the per-type tables and obstacle_img. The lane number in a name
 * matches that type's entry in obstacle_lane.
 */
final int silver_lane3=7, silver_lane4=8, pink_lane3=9, pink_lane4=10, star3=11;
final int stone2_0=12, stone3_0=13, stone2_5=14, stone3_5=15;
final int mountain1_left=16,tree1_left=17,mountain5_left=18,tree5_left=19;

/**
 * Large vehicle types 20..31 and the armor pickups live1..live4 (32..35).
 */
final int bluecar1=20,copcar2=21,greentruck3=22,redcar4=23
,copcar1=24,whitetruck2=25,bluecar3=26,greentruck4=27
,redcar1=28,greentruck2=29,whitetruck3=30,copcar4=31,live1=32,live2=33,live3=34,live4=35;

/**
 * A positive value is added to the score when that obstacle leaves the bottom of the screen. A
 * negative value is applied only on collision, where subtracting it adds to the score.
 */
int[] obstacle_points = {	1,2,2,4,4,1,-79,10,10,8,8,-79,				//score per obstacle type
				1,1,1,1,1, 1,1,1,12,15,20,14,15,24,12,20,14,20,24,15,							//negative values are picked up on collision, -11=armor
				-11,-11,-11,-11};

/**
 * Scaled by height*0.0005 and subtracted from each step's downward move. With 0 the obstacle moves
 * exactly with the road.
 */
int[] obstacle_speed={	0,35,39,35,30,0,0,-10,-7,-13,-15,0,0,0,0,0,0,0,0,0,32,38,24,41,35,25,27,22,47,25,29,45,9,46,15,44};	//-ve means coming from oppsite direction


/**
 * Lane band 0..5 that create_obstacle uses to choose the spawn x.
 */
int[] obstacle_lane={0,1,2,1,2,5,1,2,1,3,4,3,0,0,5,5,0,0,5,5,1,2,3,4,1,2,3,4,1,2,3,4,1,2,3,4};

/**
 * time counts only running play steps after the countdown. It selects the active spawn windows in
 * handle_obstacles.
 */
int score=0,time=0; 								//current score & time

final int menu=0,play=1,hiscores=3,gameover=4,settings=5;
int state=menu;						//0=menu, 1=play, 3=high scores, 4=game over, 5=settings
boolean paused=false;

/**
 * instructions is true while the instruction overlay waits for a tap. levelstarted is false until
 * the countdown reaches 0.
 */
boolean levelstarted=false,instructions=false;

long now=SystemClock.uptimeMillis();

/**
 * All paints get their colours, sizes and typeface in initialise, so drawing text before then uses
 * default settings.
 */
Paint scoretext = new Paint(),stroke_scoretext = new Paint(),logotext = new Paint(),titletext = new Paint(),stroke_titletext = new Paint();
Paint menutext = new Paint(),gameOverButton = new Paint(),gameOverButtonText1 = new Paint(),gameOverButtonText2 = new Paint(),gameOverButtonText3 = new Paint();
Paint gameplaytext = new Paint(),semitrasparentwhite = new Paint(),trasparentblack = new Paint(),white = new Paint(),black = new Paint(),yellow_light = new Paint(),blue = new Paint(),starpaint= new Paint();
/**
 * Ten-entry local score table. loadscore and savescore keep it in default shared preferences under
 * score0..score9 and name0..name9.
 */
int hiscore[]=new int[10]; 
String hiscorename[]=new String[10];

/**
 * File name and key for the single best score that saveScore keeps.
 */
public static final String score_save_name = "score_save";
public static final String best_score_key = "score";


/**
 * Set on ACTION_DOWN inside a button and cleared on every ACTION_UP. Draw reads them to show the
 * enlarged selected bitmap or to hide a button's frame lines.
 */
boolean oncalibrate=false,onplay=false,onsettings=false,onexit=false,onhighscores=false,onmenu=false,onrating=false,onmoregames=false,onspeed=false,onShare=false,onReplay=false,onHighScores=false;
/**
 * Button centres as fractions of screen size. Lane 1 is play; lane 2 is settings at x and high
 * scores at 1−x; lane 3 is more games at x and rating at 1−x; lane 4 is exit.
 */
float posLane1ScalX = 0.5F, posLane1ScalY = 0.15F,posLane2ScalX = 0.25F,posLane2ScalY = 0.35F;
float posLane3ScalX = 0.25F,posLane3ScalY = 0.65F,posLane4ScalX = 0.5F,posLane4ScalY = 0.85F;
/**
 * Game-over buttons span 25% to 75% of width, in rows starting at 60%, 70% and 80% of height. The
 * same fractions drive both the hit tests and the frame lines.
 */
float posGamoverBtn1X = 0.5F,posGamoverBtn2X = 0.5F,posGamoverBtn3X = 0.5F,posGamoverBtn1Y = 0.6F,posGamoverBtn2Y = 0.7F,posGamoverBtn3Y = 0.8F;
float posGamoverBtnYScal = 0.05F,posGamoverBtnXGap = 0.016666668F,posGameoverBtnPaddingX = 0.25F;
boolean sound_muted=false,music_muted=false;
/**
 * 1-based index of the last pick in obstacles_at_timeperiod. It is shared by all windows so the
 * same list slot is not chosen twice in a row.
 */
int last_type=0;

int carlist[]={
		R.drawable.car1,R.drawable.car2,R.drawable.car3b,R.drawable.car4b,
		R.drawable.car_blue_large,R.drawable.car_cop_large,R.drawable.car_pickuptruck_green_large,R.drawable.car_red_large,R.drawable.car_truck_large};
/**
 * bgIndex holds the chosen raw resource id itself, not a position in bglist.
 */
int bglist[]={R.raw.bg1,R.raw.bg2};
int bgIndex=0;
SensorManager sm;
Sensor s;
SoundPool sp;
int sound_score0,sound_score1,sound_score2,sound_score3,sound_score4,sound_score5,sound_skid,sound_horn1,sound_horn2,sound_speed,sound_police,sound_eat1,sound_eat2,sound_beep,sound_damage,sound_gameover;
MediaPlayer bgmusic;

	public Surface(Context mcontext,Activity mactivity) 
	{
		// Loads every bitmap and sound up front. Scaling to screen size waits for initialise,
		// because the view size is unknown here.
		super(mcontext);
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
		

	    sm = (SensorManager)mcontext.getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer, s stays null and sensorx/sensory stay 0, so the car gets no
		// tilt input.
		if(sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size()!=0) 
		{
			s= sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
		}
		

		// 36 slots, one per obstacle type constant. Several types share the same picture and
		// differ only in lane, speed or points.
		obstacle_img=new Bitmap[36];
		obstacle_img[0]=BitmapFactory.decodeResource(this.getResources(), R.drawable.stone1);



		obstacle_img[1]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car1);			//blue
		obstacle_img[2]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car1);
		obstacle_img[3]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car2);			//red
		obstacle_img[4]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car2);
		obstacle_img[5]=BitmapFactory.decodeResource(this.getResources(), R.drawable.tree);



		obstacle_img[6]=BitmapFactory.decodeResource(this.getResources(), R.drawable.star);

		obstacle_img[7]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car4);		//silver
		obstacle_img[8]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car4);
		obstacle_img[9]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car3);		//pink
		obstacle_img[10]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car3);
		obstacle_img[11]=BitmapFactory.decodeResource(this.getResources(), R.drawable.star);

		
		obstacle_img[12]=BitmapFactory.decodeResource(this.getResources(), R.drawable.stone2);
		obstacle_img[13]=BitmapFactory.decodeResource(this.getResources(), R.drawable.stone3);
		obstacle_img[14]=BitmapFactory.decodeResource(this.getResources(), R.drawable.stone2);
		obstacle_img[15]=BitmapFactory.decodeResource(this.getResources(), R.drawable.stone3);


		obstacle_img[16]=BitmapFactory.decodeResource(this.getResources(), R.drawable.object_mountain);
		obstacle_img[17]=BitmapFactory.decodeResource(this.getResources(), R.drawable.object_tree);
		obstacle_img[18]=BitmapFactory.decodeResource(this.getResources(), R.drawable.object_mountain);
		obstacle_img[19]=BitmapFactory.decodeResource(this.getResources(), R.drawable.object_tree);


		obstacle_img[20]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_blue_large);
		obstacle_img[21]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_cop_large);
		obstacle_img[22]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_pickuptruck_green_large);
		obstacle_img[23]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_red_large);

		obstacle_img[24]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_cop_large);
		obstacle_img[25]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_truck_large);
		obstacle_img[26]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_blue_large);
		obstacle_img[27]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_pickuptruck_green_large);

		obstacle_img[28]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_red_large);
		obstacle_img[29]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_pickuptruck_green_large);
		obstacle_img[30]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_truck_large);
		obstacle_img[31]=BitmapFactory.decodeResource(this.getResources(), R.drawable.car_cop_large);

		obstacle_img[32]=BitmapFactory.decodeResource(this.getResources(), R.drawable.armor);
		obstacle_img[33]=BitmapFactory.decodeResource(this.getResources(), R.drawable.armor);
		obstacle_img[34]=BitmapFactory.decodeResource(this.getResources(), R.drawable.armor);
		obstacle_img[35]=BitmapFactory.decodeResource(this.getResources(), R.drawable.armor);


		play_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_play);
		settings_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_options);
		highscores_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_highscores);
		rating_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_icons_rating);
		moregames_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_icons_moregames);
		exit_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_exit);
		home_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_home);
		pause_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.pause);
		pause_play_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.pause_play);
		boost_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.boost);
		instruction_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.instruction);

		street_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.street);
		menu_street_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_street);

		smoke_img=BitmapFactory.decodeResource(this.getResources(), R.drawable.cloud);

		star_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.star);
		armor_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.armor);
		Random r=new Random();
		// The player's car is picked at random from carlist. It is picked again at each start and
		// replay, and after some pickups.
		unrotated_car_img=BitmapFactory.decodeResource(this.getResources(), carlist[r.nextInt(carlist.length)]);
		sound_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.sound);
		sound_mute_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.sound_mute);
		music_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.music);
		music_mute_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.music_mute);
		share_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.share);

	    // A SoundPool with a single stream, so a newly played effect competes with the one already
	    // playing.
	    sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	    // Each load returns the sound id used by later play calls. Play sites skip an id of 0.
	    sound_score0=sp.load(mactivity, R.raw.score, 1);
		sound_score1=sp.load(mactivity, R.raw.coin_0,1);
	    sound_score2=sp.load(mactivity, R.raw.coin_1,1);
	    sound_score3=sp.load(mactivity, R.raw.coin_2,1);
	    sound_score4=sp.load(mactivity, R.raw.coin_3,1);
	    sound_score5=sp.load(mactivity, R.raw.coin_4,1);
	    sound_skid=sp.load(mactivity, R.raw.snd_skid, 1);
	    sound_horn1=sp.load(mactivity, R.raw.snd_horn1, 1);
		sound_horn2=sp.load(mactivity, R.raw.snd_horn2, 1);
	    sound_speed=sp.load(mactivity, R.raw.snd_speed, 1);
	    sound_police=sp.load(mactivity, R.raw.snd_police, 1);
		sound_eat1=sp.load(mactivity, R.raw.eat, 1);
		sound_eat2=sp.load(mactivity, R.raw.eat2, 1);
		sound_beep=sp.load(mactivity, R.raw.enter, 1);
		sound_damage=sp.load(mactivity, R.raw.snd_damage, 1);
		sound_gameover=sp.load(mactivity, R.raw.snd_game_over_riff, 1);

		// Makes the hardware volume keys adjust the music stream that both the SoundPool and
		// MediaPlayer use.
		mactivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Random r2=new Random();
		bgIndex=bglist[r2.nextInt(bglist.length)];
		bgmusic=MediaPlayer.create(mactivity,bgIndex);


		ourholder=getHolder();
		// isRunning is still false here, so this thread's run loop exits at once. Frames start
		// only when resume sets the flag and starts a new thread.
		thread=new Thread(this);
		thread.start();
		
		// Placeholder table until loadscore reads the stored one.
		for(int i=0;i<10;i++)
		{
			hiscore[i]=0;
			hiscorename[i]="---";
		}
		context=mcontext;
		activity=mactivity;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}

	/**
	 * Sleeps 16 ms on the thread delivering sensor events, which limits how often tilt values
	 * update. Only sensory feeds steering; sensorx is stored but only used for calibration.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		try 
		{
			Thread.sleep(16);
		} catch (InterruptedException e) 
		{
		
			e.printStackTrace();
		}
	
			
			if(default_lanscape)					//axes swapped for devices whose default orientation is landscape
			{
				sensorx=event.values[1];
				sensory=-event.values[0];
				
				
			}

			else
			{

				sensory=-event.values[1];
				sensorx=event.values[0];
			}
	}

	@Override
	public boolean onLongClick(View v) 
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		
	}

	/**
	 * Sleeps 50 ms, then handles ACTION_DOWN by highlighting buttons, starting boost and toggling
	 * mute. ACTION_UP clears all highlights and performs button actions for the current state.
	 * Returning true keeps the view receiving the rest of each gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		try 
		{
			Thread.sleep(50);
		} catch (InterruptedException e) 
		{
		
			e.printStackTrace();
		}
		
			float touchx,touchy;
			touchx=event.getX();
			touchy=event.getY();
	
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				// Clearing every highlight on release also ends boost, so onspeed holds only while
				// a finger is down.
				oncalibrate=false;onplay=false;onsettings=false;onexit=false;onhighscores=false;onmoregames=false;onrating=false;onmenu=false;onspeed=false;onShare=false;onReplay=false;onHighScores=false;

				if(state==settings)
	            {
	                // Same rectangle the settings screen draws: half the width wide and width/10
	                // tall, centred on the screen.
	                if(intersect(width/2-width/4,height/2-width/20,width/2,width/10,(int)touchx,(int)touchy))      //calibrate
	                {
						// The current tilt becomes the new zero. Step and the settings dot
						// subtract calibratey from sensory.
						calibratex=sensorx;calibratey=sensory;
						playSoundBeep2();
	                }
	                    
	                if(intersect((int)(width*0.8f)-home_img.getWidth()/2,(int)(height*0.85f-home_img.getHeight()/2),home_img.getWidth(),home_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    state=menu;
	                    playSoundBeep2();
	                }
	            }
				
	            else if(state==hiscores)
	            {	                    
	                if(intersect((int)(width*0.8f)-home_img.getWidth()/2,(int)(height*0.85f-home_img.getHeight()/2),home_img.getWidth(),home_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    state=menu;
						playSoundBeep2();
	                }
	            }
	            else if(state==menu)
	            {
	            	if(intersect((int)(width*posLane1ScalX)-play_img.getWidth()/2,(int)(height*posLane1ScalY-play_img.getHeight()/2),play_img.getWidth(),play_img.getHeight(),(int)touchx,(int)touchy))
	                {

	                    // Empties the three parallel lists together so no obstacle from an earlier
	                    // run survives.
	                    while(!obstaclex.isEmpty())
	                    {
	                        obstaclex.remove(0);
	              			obstacley.remove(0);
	              			obstacletype.remove(0);
	              			
	                    }
	                    Random r=new Random();
	                    unrotated_car_img=BitmapFactory.decodeResource(this.getResources(), carlist[r.nextInt(carlist.length)]);
						// Scales to 13% of width while keeping the aspect ratio. For example,
						// width 1080 and a 200×400 image give 140×280, since 140.4/200*400 =
						// 280.8.
						unrotated_car_img=Bitmap.createScaledBitmap(unrotated_car_img,(int)(width*0.13f),(int)(width*0.13f/unrotated_car_img.getWidth()*unrotated_car_img.getHeight()),true);
	                    start=SystemClock.uptimeMillis();
	                         
	                    levelstarted=false;
	                    // A run left by Back while paused must not start paused.
	                    paused=false;
						carx=width/2;
						// rotateCar(0) builds car_img before the next lines read its height.
						rotateCar(0);
						// Initial scroll speed is 2% of height per step, for example 38.4 px on a
						// 1920-px screen.
						car_speed=height*0.02f;		//speed initialisation
						// Puts the car's top 1.5 car heights above the bottom edge, which is the
						// rest line Step lets it drift back to.
						cary=height-car_img.getHeight()*1.5f;
						instructions=true;
						score=0;
						time=0;
						max_speed=1;
						armor=ARMOR_INITIAL;
						smoke = new Particles(smoke_img,1,20,180,1,1,10);
						smoke.y=cary+unrotated_car_img.getHeight()/4;
						smoke.x=carx;
						state=play;
						// playRandomBgMusic releases the current player and starts a freshly
						// created one.
						if(!music_muted)
							playRandomBgMusic();
						playSoundBeep2();
						HideNavigation();
	                }
	                
					if(intersect((int)(width*(1-posLane2ScalX))-highscores_img.getWidth()/2,(int)(height*posLane2ScalY-highscores_img.getHeight()/2),highscores_img.getWidth(),highscores_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    HighScores();
						playSoundBeep2();
	                }
	      
		            if(intersect((int)(width*posLane2ScalX)-settings_img.getWidth()/2,(int)(height*posLane2ScalY-settings_img.getHeight()/2),settings_img.getWidth(),settings_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    state=settings;
						playSoundBeep2();
	                }
		            if(intersect((int)(width*posLane3ScalX)-moregames_img.getWidth()/2,(int)(height*posLane3ScalY-moregames_img.getHeight()/2),moregames_img.getWidth(),moregames_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    MoreGames();
						playSoundBeep2();
	                }
		            if(intersect((int)(width*(1-posLane3ScalX))-rating_img.getWidth()/2,(int)(height*posLane3ScalY-rating_img.getHeight()/2),rating_img.getWidth(),rating_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    Rating();
						playSoundBeep2();
	                }
					if(intersect((int)(width*posLane4ScalX)-exit_img.getWidth()/2,(int)(height*posLane4ScalY-exit_img.getHeight()/2),exit_img.getWidth(),exit_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                	// Exit starts AdActivity and finishes the activity; music is stopped after
	                	// that.
	                	Exit();
						activity.finish();
						playSoundBeep2();
						bgmusic.stop();
	                }
					
	            }
	            else if(state==play)
	            {
	            	// Any release during play stops the boost sound that the matching press
	            	// started.
	            	isPlayingSpeedSound=false;
					if(playSpeedSound!=0){
						sp.stop(playSpeedSound);
						playSpeedSound=0;
					}
	            	// The first tap only dismisses the instructions. Resetting start makes the
	            	// 3-second countdown begin from this tap.
	            	if(instructions)
					{
						playSoundBeep2();
						instructions=false;
						start=SystemClock.uptimeMillis();
					}
					else if(levelstarted)
					{
						// The pause button toggles pause. Any other tap while paused resumes the
						// game.
						if(intersect((int)(width*(0.74f)-pause_img.getWidth()/2),(int)(pause_img.getHeight()*0.2f),pause_img.getWidth(),pause_img.getHeight(),(int)touchx,(int)touchy))
						{
							if(paused)
							{
								paused=false;
								if(!music_muted)
									playRandomBgMusic();
							}
							else
							{
								paused=true;
								bgmusic.stop();
							}
							playSoundBeep2();
						}
						else if(paused)
						{
							playSoundBeep2();
							paused=false;
							if(!music_muted)
								playRandomBgMusic();
						}
						// Tested after the pause checks, so a share tap while paused first resumes
						// and then pauses again here.
						if(intersect((int)(width*(0.63f))-share_img.getWidth()/2,(int)(share_img.getHeight()*0.12f),share_img.getWidth(),share_img.getHeight(),(int)touchx,(int)touchy))
						{
							share();
							playSoundBeep();
							paused=true;
							bgmusic.stop();
						}
					}
					
					
					

	            }
	            else if(state==gameover)
	            {
					// The hit boxes fill the rows between button fractions. For example, at height
					// 1920 the rating row covers y 1152 to 1344, replay 1344 to 1536, and high
					// scores 1536 to 1728.
					if(intersect((int)(width*posGameoverBtnPaddingX),(int)(height*posGamoverBtn1Y),(int)(width*(1-2*posGameoverBtnPaddingX)),(int)(height* (posGamoverBtn2Y-posGamoverBtn1Y)),(int)touchx,(int)touchy))
					{
						onShare=false;   
						playSoundBeep();  
						RatingOnly();           
					}
					// Replay clears the obstacles and resets the car, score, clock, speed cap and armor, and
					// restarts play.
					if(intersect((int)(width*posGameoverBtnPaddingX),(int)(height*posGamoverBtn2Y),(int)(width*(1-2*posGameoverBtnPaddingX)),(int)(height* (posGamoverBtn3Y-posGamoverBtn2Y)),(int)touchx,(int)touchy))
					{
						// Replay resets the same fields as Play on the menu screen.
						onReplay=false;
						obstaclex.clear();
						obstacley.clear();
						obstacletype.clear();
	                    Random r=new Random();
	                    unrotated_car_img=BitmapFactory.decodeResource(this.getResources(), carlist[r.nextInt(carlist.length)]);
						unrotated_car_img=Bitmap.createScaledBitmap(unrotated_car_img,(int)(width*0.13f),(int)(width*0.13f/unrotated_car_img.getWidth()*unrotated_car_img.getHeight()),true);
						state=play;
						start=SystemClock.uptimeMillis();
	                         
	                    levelstarted=false;
						carx=width/2;
						rotateCar(0);
						car_speed=height*0.02f;		//speed initialisation
						cary=height-car_img.getHeight()*1.5f;
						instructions=true;
						score=0;
						time=0;
						max_speed=1;
						armor=ARMOR_INITIAL;
						if(!music_muted)
							playRandomBgMusic();
						playSoundBeep2();
						HideNavigation();
					}
					// Uses the 0.1 row height, so the third button covers 80% to 90% of height.
					if(intersect((int)(width*posGameoverBtnPaddingX),(int)(height*posGamoverBtn3Y),(int)(width*(1-2*posGameoverBtnPaddingX)),(int)(height* (posGamoverBtn3Y-posGamoverBtn2Y)),(int)touchx,(int)touchy))
					{       
						onHighScores=false;     
						playSoundBeep();  
						HighScores();           
					}
	            }
			}
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				if(state==settings)
	            {
	                if(intersect(width/2-width/4,height/2-width/20,width/2,width/10,(int)touchx,(int)touchy))   
	                {
	                    oncalibrate=true;
	                }                    
	                if(intersect((int)(width*0.8f)-home_img.getWidth()/2,(int)(height*0.85f-home_img.getHeight()/2),home_img.getWidth(),home_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    onmenu=true;
	                }
	            }  
	            else if(state==hiscores)
	            {
	                if(intersect((int)(width*0.8f)-home_img.getWidth()/2,(int)(height*0.85f-home_img.getHeight()/2),home_img.getWidth(),home_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    onmenu=true;
	                }
	            }    
	            else if(state==menu)
	            {
	                if(intersect((int)(width*posLane1ScalX)-play_img.getWidth()/2,(int)(height*posLane1ScalY-play_img.getHeight()/2),play_img.getWidth(),play_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    onplay=true;
	                }
	                if(intersect((int)(width*(1-posLane2ScalX))-highscores_img.getWidth()/2,(int)(height*posLane2ScalY-highscores_img.getHeight()/2),highscores_img.getWidth(),highscores_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    onhighscores=true;
	                }
		            if(intersect((int)(width*posLane2ScalX)-settings_img.getWidth()/2,(int)(height*posLane2ScalY-settings_img.getHeight()/2),settings_img.getWidth(),settings_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    onsettings=true;
	                }
		            if(intersect((int)(width*(1-posLane3ScalX))-rating_img.getWidth()/2,(int)(height*posLane3ScalY-rating_img.getHeight()/2),rating_img.getWidth(),rating_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    onrating=true;
	                }
		            if(intersect((int)(width*posLane3ScalX)-moregames_img.getWidth()/2,(int)(height*posLane3ScalY-moregames_img.getHeight()/2),moregames_img.getWidth(),moregames_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    onmoregames=true;
	                }
					if(intersect((int)(width*posLane4ScalX)-exit_img.getWidth()/2,(int)(height*posLane4ScalY-exit_img.getHeight()/2),exit_img.getWidth(),exit_img.getHeight(),(int)touchx,(int)touchy))
	                {
	                    onexit=true;
	                }
	            }
	            else if(state==play)
				{
					// Boost is centred at 88% of width and 78.1% of height. Holding it sets
					// onspeed, which Step reads every frame until the release.
					if(intersect((int)(width*(0.88f)-boost_img.getWidth()/2),(int)(height*(0.781f)-boost_img.getHeight()/2),boost_img.getWidth(),boost_img.getHeight(),(int)touchx,(int)touchy))
					{
						onspeed=true;
						playSoundSpeed();
					}
				}
				else if(state==gameover)
	            {
					if(intersect((int)(width*posGameoverBtnPaddingX),(int)(height*posGamoverBtn1Y),(int)(width*(1-2*posGameoverBtnPaddingX)),(int)(height*(posGamoverBtn2Y-posGamoverBtn1Y)),(int)touchx,(int)touchy))
					{
						onShare=true;
						playSoundBeep();
					}
					// The height here is also btn2−btn1 = 0.1, so press and release hit boxes
					// match.
					if(intersect((int)(width*posGameoverBtnPaddingX),(int)(height*posGamoverBtn2Y),(int)(width*(1-2*posGameoverBtnPaddingX)),(int)(height*(posGamoverBtn2Y-posGamoverBtn1Y)),(int)touchx,(int)touchy))
					{
						onReplay=true;
						playSoundSpeed();
					}
					if(intersect((int)(width*posGameoverBtnPaddingX),(int)(height*posGamoverBtn3Y),(int)(width*(1-2*posGameoverBtnPaddingX)),(int)(height*(posGamoverBtn2Y-posGamoverBtn1Y)),(int)touchx,(int)touchy))
					{
						onHighScores=true;
						playSoundBeep();
					}
	            }
				// Mute toggles react on press, not release, and exist only on the play and menu
				// screens.
				if(state==play || state==menu)
				{
					if(intersect((int)(width*(0.95f)-music_mute_img.getWidth()/2),(int)(music_mute_img.getHeight()*0.12f),music_mute_img.getWidth(),music_mute_img.getHeight(),(int)touchx,(int)touchy))
					{
						if(music_muted)
						{
							music_muted=false;
							// Unmuting restarts music only during play. On the menu it stays
							// silent until the next run starts.
							if(state==play && !bgmusic.isPlaying())
								playRandomBgMusic();
						}
						
						else
						{
							music_muted=true;
							bgmusic.stop();
						}
					}
					if(intersect((int)(width*(0.86f))-sound_mute_img.getWidth()/2,(int)(sound_mute_img.getHeight()*0.12f),sound_mute_img.getWidth(),sound_mute_img.getHeight(),(int)touchx,(int)touchy))
					{
						sound_muted = !sound_muted;
					}
				}
				
			}
		// Consuming the event keeps ACTION_UP coming to this listener after the ACTION_DOWN.
		return true;
	}
	/**
	 * Picks a random track and loops it. The old player is released and a new one replaces it.
	 */
	private void playRandomBgMusic(){
		// Releasing the old player before replacing it frees its resources. The old reference is
		// not used after this.
		bgmusic.release();
		Random r2=new Random();
		bgIndex=bglist[r2.nextInt(bglist.length)];
		bgmusic=MediaPlayer.create(activity,bgIndex);
		bgmusic.start();
		// Looping keeps the track playing until stop, pause or the next replacement.
		bgmusic.setLooping(true);
	}
	/**
	 * Plays the boost sound once per press. The flag blocks repeats until a touch-up clears it,
	 * and the stream id is kept so that release can stop it.
	 */
	private void playSoundSpeed(){
		if(sound_speed !=0 && !sound_muted && !isPlayingSpeedSound)
		{
			isPlayingSpeedSound=true;
			playSpeedSound =sp.play(sound_speed, 1, 1,1,0, 1);
		}
	}
	/**
	 * Menu click sound. Unlike playSoundBeep it plays even while the boost sound is active.
	 */
	private void playSoundBeep2(){
		if(sound_beep !=0 && !sound_muted )
			sp.play(sound_beep,1,1,0, 0, 0);
	}
	/**
	 * Skipped while the boost sound plays. It stores its stream id in playSpeedSound, so the next
	 * touch-up in play can stop it.
	 */
	private void playSoundBeep(){
		if(sound_beep !=0 && !sound_muted && !isPlayingSpeedSound)
			playSpeedSound =sp.play(sound_beep,1,1,1, 0, 1);
	}

	/**
	 * Back key handling. Play, settings, high scores and game over return to the menu. From the
	 * menu it starts AdActivity and finishes the activity. Leaving play stops the music but keeps
	 * the run's fields until the next start resets them.
	 */
	public void back()
	{
		if(state==play)
		{
		    bgmusic.stop();
			state=menu;
			playSoundBeep2();
		}
		else if(state==settings)
		{
			state=menu;
			playSoundBeep2();
		}
		else if(state==hiscores)
		{
			state=menu;
			playSoundBeep2();
		}
		else if(state==menu)
		{
			Intent intent = new Intent(activity, AdActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
		else if(state==gameover)
        {
            state=menu;
            score=0;
            playSoundBeep2();
           
        }
	}
	/**
	 * Reads ten entries; a missing entry falls back to score 0 and name "---".
	 */
	public void loadscore()
	{
		SharedPreferences hiscores = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		for(int i=0;i<10;i++)
		{
			hiscore[i]=hiscores.getInt("score"+i, 0);
			hiscorename[i]=hiscores.getString("name"+i, "---");
		}
	}
	/**
	 * commit writes the table synchronously, so it is stored when this returns.
	 */
	public void savescore()
	{
		SharedPreferences hiscores = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor hiscores_editor = hiscores.edit();
		for(int i=0;i<10;i++)
		{
			hiscores_editor.putInt("score"+i, hiscore[i]);
			hiscores_editor.putString("name"+i, hiscorename[i]);
		}
		hiscores_editor.commit();
	}

	/**
	 * Compares the run's score with the stored best and records both for the game-over screen.
	 * Only a strictly higher score is written and submitted. For example, with a stored 120, a
	 * score of 90 leaves localhighscore at 120 and the screen shows Final and Best. A tie writes
	 * nothing but shows "High Score".
	 */
	private void saveScore(int score) {
		SharedPreferences saves = activity.getSharedPreferences(score_save_name, Context.MODE_PRIVATE);

		int oldPoints = saves.getInt(best_score_key, 0);

		finalscore = score;
		localhighscore = oldPoints;

		if (score > oldPoints) {

			localhighscore = score;
			SharedPreferences.Editor editor = saves.edit();
			editor.putInt(best_score_key, score);
			editor.commit();

			// Submitting needs the activity to be a HighwaySpeed whose helper is signed in;
			// otherwise only the local best is kept.
			if (((HighwaySpeed)activity).mHelper.isSignedIn()) {
				Games.Leaderboards.submitScore(((HighwaySpeed)activity).mHelper.getApiClient(),
						activity.getResources().getString(R.string.leaderboard_high_scores), score);
			}
		}
	}



	/**
	 * Reloads the table and, if the score beats the tenth entry, opens the activity named package
	 * + ".EnterHiscore" with the score. Either way it returns to the menu and clears the score.
	 */
	public void show_enter_highscore() 
	{
		
		loadscore();
		if(score>hiscore[9])
		{
			try
			{
				Class<?> classtostart=Class.forName(context.getPackageName()+".EnterHiscore");
				Intent intent=new Intent(context,classtostart).putExtra("score", score);
				context.startActivity(intent);
			} catch (ClassNotFoundException e)
			{
				
				e.printStackTrace();
			}
		}	
		state=menu;
		score=0;
	

	}
	/**
	 * Spawns above the screen at y −100, with x chosen in the type's lane band. The x is the
	 * obstacle's centre. For example, at width 1080 lane 0 gives 0..89, lane 1 180..269, lane 2
	 * 360..449, lane 3 540..629, lane 4 720..809 and lane 5 990..1079.
	 */
	public void create_obstacle(int type)
	{
		this.obstacley.add(-100);

		if(obstacle_lane[type]==0)
		this.obstaclex.add(new Random().nextInt(width*1/12));

		if(obstacle_lane[type]==1)
		this.obstaclex.add(width*1/6+new Random().nextInt(width*1/12));

		if(obstacle_lane[type]==2)
		this.obstaclex.add( width*1/3+new Random().nextInt(width*1/12));

		if(obstacle_lane[type]==3)
		this.obstaclex.add( width*1/2+new Random().nextInt(width*1/12));
		
		if(obstacle_lane[type]==4)
		this.obstaclex.add( width*2/3+new Random().nextInt(width*1/12));
		if(obstacle_lane[type]==5)
		this.obstaclex.add(width*11/12+new Random().nextInt(width*1/12));

		this.obstacletype.add(type);
		
		
	}
	/**
	 * Point-in-rectangle test with strict bounds, so a touch exactly on an edge misses. The width
	 * and height parameters hide the fields of the same name.
	 */
	public boolean intersect(int x,int y,int width,int height,int pointx,int pointy)
	{
		if((pointx>x)&&(pointy>y)&&(pointx<x+width)&&(pointy<y+height))
		return true;
		else
		return false;
	}
	/**
	 * Builds two Rects from position and size. Rect.intersect reports overlap, and rectangles that
	 * only touch at an edge do not count.
	 */
	public boolean checkcollision(int box1x,int box1y,int width1,int height1,int box2x,int box2y,int width2,int height2)
    {
		if(new Rect(box1x,box1y,box1x+width1,box1y+height1).intersect(new Rect(box2x,box2y,box2x+width2,box2y+height2)))
	    return true;
	    else
	    return false;
		
	    }
	
	/**
	 * Spawns one obstacle when time is in [starttime, endtime), or from starttime on if endtime is
	 * −1. The car_speed parameter hides the field and only sets max_speed.
	 */
	public void obstacles_at_timeperiod(int starttime,int endtime,int[] obstacletypes,int generation_frequency,int car_speed)
	{
		int plus=0;
		plus=plus+score/500;		//using 1/500 of actual score
		if((time>=starttime && endtime==-1) || (time>=starttime && time<endtime))		
		{
			// Spawning happens every 100 − (frequency + score/500) steps. For example, frequency
			// 60 and score 1000 give every 38 steps. From a sum of 99 on it spawns every step.
			if(time%Math.max(1,100-(generation_frequency+plus))==0)				//higher than 60 for faster
			
			{
                 // Draws a 1-based index and redraws until it differs from last_type. Types
                 // repeated inside a list are more likely to be picked.
                 int type;
                do{
                    type = (int)(Math.random()*(obstacletypes.length))+1;
                }while(type == last_type);
                last_type= type;
                    create_obstacle(obstacletypes[type-1]);
						// Each spawn sets the speed cap to its window's value. When two windows
						// are active, the last one to spawn decides the cap.
						max_speed = car_speed;
				
			}
		}
	}
	/**
	 * Time windows of 200 steps each. Spawn frequency rises by 1 per window and the speed cap from
	 * 5 to 8. Until the first spawn at time 40 (100−60 steps), max_speed keeps its start value of
	 * 1.
	 */
	public void handle_obstacles(){
		int car_speed=5,generation_frequency=60;

		obstacles_at_timeperiod(0,200,new int[]{	live1,blue_lane1_car,blue_lane2_car,pink_lane3,pink_lane4,stone2_5,tree5,stone2_0,stone3_5,mountain1_left,tree1_left,mountain5_left,tree5_left,mountain1_left,tree1_left,mountain5_left,tree5_left}
		,generation_frequency,car_speed);

		obstacles_at_timeperiod(200,400,new int[]{	live1,live2,blue_lane1_car,red_lane2_car,pink_lane3,pink_lane4,star1,stone2_0,stone3_5,mountain1_left,tree1_left,mountain5_left,tree5_left,mountain1_left,tree1_left,mountain5_left,tree5_left,bluecar1,copcar2,greentruck3,redcar4}
		,generation_frequency+1,car_speed);
		
		obstacles_at_timeperiod(400,600,new int[]{	live3,red_lane1_car,red_lane2_car,pink_lane4,star3,stone2_5,tree5,stone2_0,mountain1_left,tree1_left,mountain5_left,tree5_left,mountain1_left,tree1_left,mountain5_left,tree5_left,bluecar1,copcar2,greentruck3,redcar4}
		,generation_frequency+2,car_speed);
		
		obstacles_at_timeperiod(600,800,new int[]{	live4,red_lane1_car,red_lane2_car,pink_lane4,pink_lane3,star3,stone2_5,tree5,stone2_0,stone3_5,mountain1_left,tree1_left,mountain5_left,tree5_left,mountain1_left,tree1_left,mountain5_left,tree5_left,redcar1,greentruck2,whitetruck3,copcar4}
		,generation_frequency+3,car_speed+1);
		
		obstacles_at_timeperiod(800,1000,new int[]{	live1,live2,blue_lane1_car,red_lane2_car,silver_lane4,pink_lane3,star3,star1,stone2_5,tree5,stone2_0,mountain1_left,tree1_left,mountain5_left,tree5_left,bluecar1,copcar2,greentruck3,redcar4}
		,generation_frequency+4,car_speed+1);
		
		obstacles_at_timeperiod(1000,1200,new int[]{live4,live4,red_lane1_car,red_lane2_car,silver_lane4,silver_lane3,star3,stone2_5,tree5,stone2_0,mountain1_left,tree1_left,mountain5_left,tree5_left,copcar1,whitetruck2,bluecar3,greentruck4}
		,generation_frequency+5,car_speed+1);
		obstacles_at_timeperiod(1200,1400,new int[]{live3,live3,red_lane1_car,red_lane2_car,silver_lane4,silver_lane3,stone2_5,tree5,stone2_0,mountain1_left,tree1_left,mountain5_left,tree5_left,redcar1,greentruck2,whitetruck3,copcar4}
		,generation_frequency+6,car_speed+2);
		obstacles_at_timeperiod(1400,1600,new int[]{live1,live1,red_lane1_car,red_lane2_car,pink_lane4,pink_lane3,star3,stone2_5,tree5,stone2_0,mountain1_left,tree1_left,mountain5_left,tree5_left,bluecar1,copcar2,greentruck3,redcar4,copcar1,whitetruck2,bluecar3,greentruck4}
		,generation_frequency+7,car_speed+2);
		obstacles_at_timeperiod(1600,1800,new int[]{live2,live2,blue_lane1_car,red_lane2_car,silver_lane4,pink_lane3,stone2_5,tree5,stone2_0,mountain1_left,tree1_left,mountain5_left,tree5_left,copcar1,whitetruck2,bluecar3,greentruck4,redcar1,greentruck2,whitetruck3,copcar4}
		,generation_frequency+8,car_speed+2);
		obstacles_at_timeperiod(1800,2000,new int[]{live2,live3,red_lane1_car,red_lane2_car,silver_lane4,silver_lane3,star1,stone2_5,tree5,stone2_0,mountain1_left,tree1_left,mountain5_left,tree5_left,live1,live2,live3,live4,copcar1,whitetruck2,bluecar3,greentruck4,mountain1_left,tree1_left,mountain5_left,tree5_left}
		,generation_frequency+9,car_speed+3);
		obstacles_at_timeperiod(2000,2200,new int[]{
				live1,live4,red_lane1_car,red_lane2_car,silver_lane4,silver_lane3,star1,star3,stone2_5,tree5,stone2_0,stone3_5,mountain1_left,tree1_left,mountain5_left,tree5_left,live1,live2,live3,live4,bluecar1,copcar2,greentruck3,redcar4}
		,generation_frequency+10,car_speed+3);
		obstacles_at_timeperiod(2200,-1,new int[]{
				red_lane1_car,red_lane2_car,silver_lane4,silver_lane3,star1,star3,stone2_5,tree5,stone2_0,stone3_5,mountain1_left,tree1_left,mountain5_left,tree5_left,bluecar1,copcar2,greentruck3,redcar4,copcar1,whitetruck2,bluecar3,greentruck4,redcar1,greentruck2,whitetruck3,copcar4}
		,generation_frequency+11,car_speed+3);
		// From time 2200 this window runs alongside the previous one. At score 0 the first spawns
		// every 29 steps (100−71) and sets cap 8; this one spawns every 70 steps (100−30) and sets
		// cap 10.
		obstacles_at_timeperiod(2200,-1,new int[]{
				live1,live4,star1,star3,stone2_5,tree5,stone2_0,stone3_5}
		,generation_frequency/2,10);
	}
	/**
	 * Draws unrotated_car_img rotated by angle degrees about the centre of a new car_img. Step
	 * passes deltacarx, so steering in pixels doubles as the tilt angle.
	 */
	public void rotateCar(float angle) {
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    // Scaling this blank 5×5 ARGB bitmap gives an empty bitmap of the needed size to draw
	    // into.
	    Bitmap dummy=Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
	    int height,width;



		// The constant converts degrees to radians. Height is h·|cos|+0.2h and width is
		// h·|sin|+0.9w, except that a truncated zero term falls back to h or w. At 0° a 140×280
		// car gives 140×336; at 10° it gives 174×331.
		if((int)(unrotated_car_img.getHeight()*Math.abs (Math.cos(angle*0.017453292519943295)) ) == 0)			//if its 0 onRotation then
			height=unrotated_car_img.getHeight();
		else
	    	height = (int)((unrotated_car_img.getHeight()*Math.abs (Math.cos(angle*0.017453292519943295)) + unrotated_car_img.getHeight()*0.2f));

		if((int) (unrotated_car_img.getHeight()*Math.abs (Math.sin(angle*0.017453292519943295))) == 0)
			width=unrotated_car_img.getWidth();
		else
	    	width = (int) (unrotated_car_img.getHeight()*Math.abs (Math.sin(angle*0.017453292519943295)) + unrotated_car_img.getWidth()*0.9f);
	    
	   
	    car_img = Bitmap.createScaledBitmap(dummy,width,height,true);
	    Canvas canvas = new Canvas(car_img);
	    canvas.rotate(angle,car_img.getWidth()/2,car_img.getHeight()/2);
	    canvas.drawBitmap(unrotated_car_img, 
	    		(car_img.getWidth()/2-unrotated_car_img.getWidth()/2), 
	    		(car_img.getHeight()/2-unrotated_car_img.getHeight()/2), 
	    		paint);
	    canvas.rotate(-angle,car_img.getWidth()/2,car_img.getHeight()/2);
	}
	/**
	 * Scales all bitmaps relative to the recorded width, builds the street tiles and sets up the
	 * paints. It must run after width and height are set. initialised is set last, so drawing
	 * starts on the next frame.
	 */
	public void initialise()
	{
		// Every obstacle becomes 13% of screen width wide, with its height kept in proportion.
		for(int i =0; i<obstacle_img.length; i++){
			obstacle_img[i]=Bitmap.createScaledBitmap(obstacle_img[i],(int)(width*0.13f),(int)(width*0.13f/obstacle_img[i].getWidth()*obstacle_img[i].getHeight()),true);
		}
		play_img=Bitmap.createScaledBitmap(play_img,(int)(width*0.4f),(int)(width*0.4f/play_img.getWidth()*play_img.getHeight()),true);
		settings_img=Bitmap.createScaledBitmap(settings_img,(int)(width*0.4f),(int)(width*0.4f/settings_img.getWidth()*settings_img.getHeight()),true);
		highscores_img=Bitmap.createScaledBitmap(highscores_img,(int)(width*0.4f),(int)(width*0.4f/highscores_img.getWidth()*highscores_img.getHeight()),true);
		rating_img=Bitmap.createScaledBitmap(rating_img,(int)(width*0.4f),(int)(width*0.4f/rating_img.getWidth()*rating_img.getHeight()),true);
		moregames_img=Bitmap.createScaledBitmap(moregames_img,(int)(width*0.4f),(int)(width*0.4f/moregames_img.getWidth()*moregames_img.getHeight()),true);
		exit_img=Bitmap.createScaledBitmap(exit_img,(int)(width*0.4f),(int)(width*0.4f/exit_img.getWidth()*exit_img.getHeight()),true);
		home_img=Bitmap.createScaledBitmap(home_img,(int)(width*0.4f),(int)(width*0.4f/home_img.getWidth()*home_img.getHeight()),true);

		// Selected variants are scaled from the already scaled 40%-width images up to 50% width,
		// so they look enlarged when pressed.
		selected_play_img=Bitmap.createScaledBitmap(play_img,(int)(width*0.5f),(int)(width*0.5f/play_img.getWidth()*play_img.getHeight()),true);
		selected_settings_img=Bitmap.createScaledBitmap(settings_img,(int)(width*0.5f),(int)(width*0.5f/settings_img.getWidth()*settings_img.getHeight()),true);
		selected_highscores_img=Bitmap.createScaledBitmap(highscores_img,(int)(width*0.5f),(int)(width*0.5f/highscores_img.getWidth()*highscores_img.getHeight()),true);
		selected_rating_img=Bitmap.createScaledBitmap(rating_img,(int)(width*0.5f),(int)(width*0.5f/rating_img.getWidth()*rating_img.getHeight()),true);
		selected_moregames_img=Bitmap.createScaledBitmap(moregames_img,(int)(width*0.5f),(int)(width*0.5f/moregames_img.getWidth()*moregames_img.getHeight()),true);
		selected_exit_img=Bitmap.createScaledBitmap(exit_img,(int)(width*0.5f),(int)(width*0.5f/exit_img.getWidth()*exit_img.getHeight()),true);
		selected_home_img=Bitmap.createScaledBitmap(home_img,(int)(width*0.5f),(int)(width*0.5f/home_img.getWidth()*home_img.getHeight()),true);


		boost_img=Bitmap.createScaledBitmap(boost_img,(int)(width*0.1f),(int)(width*0.1f/boost_img.getWidth()*boost_img.getHeight()),true);
		selected_speed_img=Bitmap.createScaledBitmap(boost_img,(int)(width*0.13f),(int)(width*0.13f/boost_img.getWidth()*boost_img.getHeight()),true);
		pause_img=Bitmap.createScaledBitmap(pause_img,(int)(width*0.07f),(int)(width*0.07f/pause_img.getWidth()*pause_img.getHeight()),true);
		pause_play_img=Bitmap.createScaledBitmap(pause_play_img,(int)(width*0.07f),(int)(width*0.07f/pause_play_img.getWidth()*pause_play_img.getHeight()),true);
		smoke_img=Bitmap.createScaledBitmap(smoke_img,(int)(width*0.02f),(int)(width*0.02f/smoke_img.getWidth()*smoke_img.getHeight()),true);
		
		instruction_img=Bitmap.createScaledBitmap(instruction_img,(int)(width*0.25f),(int)(width*0.25f/instruction_img.getWidth()*instruction_img.getHeight()),true);

		sound_img=Bitmap.createScaledBitmap(sound_img,(int)(width*0.09f),(int)(width*0.09f/sound_img.getWidth()*sound_img.getHeight()),true);
		sound_mute_img=Bitmap.createScaledBitmap(sound_mute_img,(int)(width*0.09f),(int)(width*0.09f/sound_mute_img.getWidth()*sound_mute_img.getHeight()),true);
		music_img=Bitmap.createScaledBitmap(music_img,(int)(width*0.09f),(int)(width*0.09f/music_img.getWidth()*music_img.getHeight()),true);
		music_mute_img=Bitmap.createScaledBitmap(music_mute_img,(int)(width*0.09f),(int)(width*0.09f/music_mute_img.getWidth()*music_mute_img.getHeight()),true);
		share_img=Bitmap.createScaledBitmap(share_img,(int)(width*0.09f),(int)(width*0.09f/share_img.getWidth()*share_img.getHeight()),true);

		star_img = Bitmap.createScaledBitmap(star_img,(int)(width*0.1f),(int)(width*0.1f/star_img.getWidth()*star_img.getHeight()),true);
		armor_img = Bitmap.createScaledBitmap(armor_img,(int)(width*0.1f),(int)(width*0.1f/armor_img.getWidth()*armor_img.getHeight()),true);
		// The street is stretched to full width. The menu street instead fills the full height and
		// is tiled across.
		street_img=Bitmap.createScaledBitmap(street_img,(int) (width*1.0f), (int)(width*1f/street_img.getWidth()*street_img.getHeight()),true);
		menu_street_img=Bitmap.createScaledBitmap(menu_street_img,(int)(height*1.0f/menu_street_img.getHeight()*menu_street_img.getWidth()),(int)(height*1.0f) ,true);
		
		unrotated_car_img=Bitmap.createScaledBitmap(unrotated_car_img,(int)(width*0.13f),(int)(width*0.13f/unrotated_car_img.getWidth()*unrotated_car_img.getHeight()),true);

		// Enough tiles to cover the height plus two, with the first starting one tile above the
		// top. For example, height 1920 and tile height 960 give four tiles at −960, 0, 960 and
		// 1920.
		street_y=new float[(height/street_img.getHeight()+2)];
		for(int i=0;i<street_y.length;i++)
		{
			street_y[i]=street_img.getHeight()*i-street_img.getHeight();
		}

		// Loads the font from assets. All text paints share it.
		Typeface orbitron = Typeface.createFromAsset(context.getAssets(), "Orbitron-Regular.ttf");
		scoretext.setARGB(255, 222, 222, 222);
	    scoretext.setTypeface(orbitron);
	    scoretext.setTextSize(dpToPx(20));
	    scoretext.setAntiAlias(true);
	    
	    stroke_scoretext.setARGB(255, 40, 40, 40);
	    stroke_scoretext.setTypeface(orbitron);
	    stroke_scoretext.setTextSize(dpToPx(15));
	    stroke_scoretext.setAntiAlias(true);
	    stroke_scoretext.setStyle(Paint.Style.STROKE);
	    stroke_scoretext.setStrokeWidth(7);

	    titletext.setTypeface(orbitron);
	    titletext.setARGB(255, 230, 230, 230);
	    titletext.setTextSize(dpToPx(30));
	    titletext.setAntiAlias(true);

		stroke_titletext.setTypeface(orbitron);
	    stroke_titletext.setTextSize(dpToPx(30));
	    stroke_titletext.setARGB(255, 0, 0, 0);
	    stroke_titletext.setStyle(Paint.Style.STROKE);
	    stroke_titletext.setStrokeWidth(4);
	    stroke_titletext.setAntiAlias(true);

		menutext.setTypeface(orbitron);
	    menutext.setARGB(255, 222, 222, 222);
	    menutext.setTextSize(dpToPx(16));
	    menutext.setAntiAlias(true);


	    gameOverButtonText1.setTypeface(orbitron);
	    gameOverButtonText1.setARGB(255, 245, 189, 39);
	    gameOverButtonText1.setTextSize(dpToPx(22));
	    gameOverButtonText1.setAntiAlias(true);

		gameOverButtonText2.setTypeface(orbitron);
	    gameOverButtonText2.setARGB(255, 115, 117, 225);
	    gameOverButtonText2.setTextSize(dpToPx(16));
	    gameOverButtonText2.setAntiAlias(true);

		gameOverButtonText3.setTypeface(orbitron);
	    gameOverButtonText3.setARGB(255, 108, 237, 78);
	    gameOverButtonText3.setTextSize(dpToPx(16));
	    gameOverButtonText3.setAntiAlias(true);

		gameOverButton.setTypeface(orbitron);
	    gameOverButton.setARGB(128, 255, 255, 255 );
	    gameOverButton.setTextSize(dpToPx(22));
	    gameOverButton.setAntiAlias(true);
	    gameOverButton.setStrokeWidth(4);
	    gameOverButton.setStyle(Paint.Style.STROKE);

	    gameplaytext.setTypeface(orbitron);
	    gameplaytext.setAntiAlias(true);
	    gameplaytext.setTextSize(dpToPx(20));
	    gameplaytext.setARGB(255,222,222,222);
	    
	    semitrasparentwhite.setARGB(80, 222, 222, 222);
	    trasparentblack.setARGB(150,0,0,0);
	    yellow_light.setARGB(150,255,218,94);		//sun-flower
	    blue.setARGB(255, 38, 134, 181);			//belize hole
	    black.setARGB(255, 40, 40, 40);
	    white.setARGB(255, 222, 222, 222);

		initialised=true;	    
	}
	
	/**
	 * Loops while isRunning. It spins without drawing while the surface is invalid or less than 25
	 * ms has passed since the last frame ended. laststep is taken after posting, so the frame
	 * period is the work time plus at least 25 ms.
	 */
	@Override
	public void run()
	{
		while (isRunning)
		{
			if (!ourholder.getSurface().isValid())
				continue;
			now=SystemClock.uptimeMillis();
			if(now-laststep>25)
			{
		
				// Pulses the game-over button from the clock. Alpha |128 − counter%256| + 32 stays
				// between 32 and 160, and the text sizes swing between 22 and 26 dp and between 16
				// and 19 dp.
				int counter = (int)(now/10);
		        gameOverButton.setARGB(Math.abs(128- (counter%256) )+32,255-counter%160,255-counter%80,255-counter%30);
		        gameOverButtonText1.setTextSize(dpToPx(Math.abs(4- (counter/10%8) )+22));
		        gameOverButtonText2.setTextSize(dpToPx(Math.abs(3- (counter/24%6) )+16));
		        gameOverButtonText3.setTextSize(dpToPx(Math.abs(3- (counter/22%6) )+16));
		        Step();
				// Step runs before the canvas is locked, so each posted frame shows the state just
				// updated.
				Canvas canvas=ourholder.lockCanvas();
				Draw(canvas);				
				ourholder.unlockCanvasAndPost(canvas);
				laststep=SystemClock.uptimeMillis();
			}	
		}
	}	

	/**
	 * Advances play by one frame. It is synchronized with the offscreen draw in share, so a
	 * screenshot never sees a half-updated step. Flash and horn timers tick during play even while
	 * paused; everything else waits for instructions, pause and the countdown.
	 */
	public synchronized void Step()
	{
		if(state==play)
	    {
	    	if(flashCarTimes>0){
	    		flashCarTimes--;
	    	}else{
	    		flashCar = false;
	    	}
	    	if(horningCarTimes > 0){
				horningCarTimes--;
			}
	    	if(!instructions)
	    	{
	    		if(!paused)
	    		{
	    			if(!levelstarted)
		    		{
		    			now = SystemClock.uptimeMillis();
		    			// The countdown can pass below 0 when the app was away, so any value
		    			// of 0 or less starts the level.
		    			countdown=3 - (int)((now-start)/1000);		
		    			if(countdown<=0)
		    			{
		    				levelstarted=true;
		    			}
		    		}
	    			else if(width!=-1 && height!=-1)
	    			{

						// Speed caps in pixels. For example, at height 1920 and max_speed 5: speed
						// is 9.6, truncated to 9, giving 27 px at density 3; boosting gives 14 dp,
						// or 42 px.
						float speedUnit=height*0.001f;
						float speed = max_speed*speedUnit;
						float max_car_speed = dpToPx((int)(speed*(onspeed?1.50f:1)));
						float min_car_speed = dpToPx((int) (height*0.08f));
						// Smoke follows the car. Boost makes it faster and shorter-lived, and its
						// direction tilts with sensory.
						smoke.step(carx,cary+car_img.getHeight()*0.7f);
						smoke.speed = onspeed?40:10;
				        smoke.particle_life = onspeed?5:7;
						smoke.particle_direction = 180+(int)(5*sensory);

						// Horizontal move per step grows with tilt and with scroll speed. At
						// height 1920, tilt 1.0 past calibration and car_speed 38.4: 13.44 ×
						// 38.4/128 gives about 4.0 px.
						float deltacarx=(height*((sensory-calibratey)*0.007f)*(onspeed?(1.0008f):1.0f))*(car_speed/(height/15));		     

						// Keeps the car between 18% and 75% of width. speedx is updated here but
						// does not feed the car's motion.
						if(carx>width*0.75f)
						{
							speedx=-Math.abs(speedx/20f);
							carx=width*0.75f;
						}
						if(carx<width*0.18f)
						{
							speedx=Math.abs(speedx/20f);
							carx=width*0.18f;
						}
	        		    rotateCar(deltacarx);
	        		    // A move larger than 8 px in one step plays the skid sound.
	        		    if(Math.abs(deltacarx)>8 && sound_skid != 0 && !sound_muted){
	        		        sp.play(sound_skid,1, 1, 0, 0, 0);
	        		    }
						// The inner else pairs with the inner if. Above the rest line, the car
						// rises about 1 px per step while boosting and sinks otherwise. Once
						// within one car height of the top it only sinks. At or below the rest
						// line, boosting lifts it and otherwise it stays.
						if(cary<height-car_img.getHeight()*1.5f)			
							if(cary>car_img.getHeight())
							cary+=(onspeed?-1.001f:1.01f);
						else
							cary+=(1.01f);					
						else
						{
							cary-=(onspeed?1.002f:0);
						}
						// Boost adds 2 px per step until the cap.
						if(car_speed< max_car_speed)
							car_speed+=(onspeed?2:0);

						carx+=deltacarx;
						// Steering drag. When the move exceeds 0.7% of height (13.44 px at 1920),
						// the excess/10 is taken from the speed while above the minimum. A smaller
						// move adds the remainder/10 while below the cap, for example +0.94 for a
						// 4 px move.
						if(car_speed> min_car_speed)
						{
							if(height*0.007f-Math.abs(deltacarx)<0)
								car_speed+=(height*0.007f-Math.abs(deltacarx))/10;
						}
						if(car_speed< max_car_speed)
						{
							if(height*0.007f-Math.abs(deltacarx)>0)
								car_speed+=(height*0.007f-Math.abs(deltacarx))/10;
						}

		
						// Tiles scroll at road speed, plus 1 px while boosting. A tile that moves
						// below the screen jumps to one tile above the topmost, so the stack keeps
						// covering the screen.
						for(int i=0;i<street_y.length;i++)
						{
							street_y[i]+=car_speed+(onspeed?1:0);
						}
	        		    for(int i=0;i < street_y.length;i++)
	        		   {
	        		           if(street_y[i]>height)
	        		           {
	        		                   float temp_min=100000;
	        		                   for(int j=0;j < street_y.length;j++)
	        		                   {
	        		                           if(street_y[j]<temp_min)
	        		                           {
	        		                                   temp_min=street_y[j];
	        		                           }
	        		                   }
	        		                   street_y[i]=temp_min-street_img.getHeight();
	        		           }
	        		   }
	        		          		
	        		   time++;
	        		  
	        		   // Spawning before the movement loop lets a new obstacle move from −100 in
	        		   // this same step.
	        		   handle_obstacles();

						for(int i=0;i<=this.obstaclex.size()-1;i=i+1)      //obstacle movement
		          		    {


		          		    	  // Only obstacles with their own speed get 0..7 px of random
		          		    	  // jitter.
		          		    	  int plus_speed=0;		//random jitter for moving obstacles
			          		      if(obstacle_speed[this.obstacletype.get(i)]!=0)
			          		      {
			          		    	  plus_speed = (int) (Math.random()*8);
			          		      }
								  // The new y adds road speed and jitter and subtracts the
								  // obstacle's own speed. At height 1920 and car_speed 38, a type
								  // with speed 35 moves 38 − 33.6 = 4.4 px plus jitter. A type
								  // with speed −13 moves 50.5 px, faster than the road.
								  this.obstacley.set(i, (int) (plus_speed+(this.obstacley.get(i)+car_speed)-obstacle_speed[this.obstacletype.get(i)]*height*0.0005f));

	      				    // An obstacle more than 100 px below the screen is removed. If its
	      				    // points are positive it scores, plays one of five sounds chosen by
	      				    // type % 5 (type 23 gives sound_score3), and starts the star popup at
	      				    // the obstacle's left edge near the bottom.
	      				    if(this.obstacley.get(i) > height+100 )
	      				    {
	      				    	if(obstacle_points[this.obstacletype.get(i)]>0){
	      				    		score=score+obstacle_points[this.obstacletype.get(i)];
									int[] scoureSounds = { sound_score0,sound_score1,sound_score2,sound_score3,sound_score4};
									int scoreSound = scoureSounds[(this.obstacletype.get(i))%scoureSounds.length];
									if(scoreSound!=0  && !sound_muted)
									{
										sp.play(scoreSound, 1, 1, 0, 0, 0);
									}
									
									scorestar_countdown=20;
		      				    	scorestar_x=this.obstaclex.get(i)-obstacle_img[this.obstacletype.get(i)].getWidth()/2;
									scorestar_y=height-height/30;
	      				    	}

	      				    	// Removing from all three lists and stepping i back makes the loop
	      				    	// visit the element that moved into slot i.
	      				    	this.obstaclex.remove(i);
	      				    	this.obstacley.remove(i);
	      				    	this.obstacletype.remove(i);
	      				    	i--;
	      				    }
	      				    else if(checkcollision(
	      				    		this.obstaclex.get(i)-obstacle_img[this.obstacletype.get(i)].getWidth()/2,this.obstacley.get(i)-obstacle_img[this.obstacletype.get(i)].getHeight()/2,obstacle_img[this.obstacletype.get(i)].getWidth(),obstacle_img[this.obstacletype.get(i)].getHeight(),
	      				    		(int)carx-car_img.getWidth()/4,(int)cary,car_img.getWidth()/2,car_img.getHeight()/2
	      				    		))
	      				    {   

										if(obstacle_points[this.obstacletype.get(i)]<0)				// - bad points
										{
											// Subtracting a negative value adds it, so a star1
											// pickup (−79) adds 79 to the score.
											score-=obstacle_points[this.obstacletype.get(i)];
											if(sound_score0!=0  && !sound_muted)
											{
												sp.play(sound_score0, 1, 1, 0, 0, 0);
											}
											// Armor pickups add one armor and 11 points. Star
											// pickups add 79 points, cost 20 speed and swap the
											// car for a new random one.
											if(obstacle_points[this.obstacletype.get(i)]==-11)			//if its a armor then dont decrease car speed
											{
												armor++;
												if(sound_eat1!=0  && !sound_muted)
												{
													sp.play(sound_eat1, 1, 1, 1, 0, 0);
												}	
											}
											else
											{
												car_speed-=20;
												if(sound_eat2!=0  && !sound_muted)
												{
													sp.play(sound_eat2, 1, 1, 1, 0, 0);
												}	
												Random r=new Random();
												unrotated_car_img=BitmapFactory.decodeResource(this.getResources(), carlist[r.nextInt(carlist.length)]);
												unrotated_car_img=Bitmap.createScaledBitmap(unrotated_car_img,(int)(width*0.13f),(int)(width*0.13f/unrotated_car_img.getWidth()*unrotated_car_img.getHeight()),true);
											}

										}
										else
										{
											// Hitting any other obstacle costs armor unless the
											// car is still flashing from the last hit. A hit at a
											// displayed speed over 200 costs two: car_speed 90
											// with cary 1500 on a 1920 screen reads 180 + 42 =
											// 222.
											if(armor>0)
											{
												if(flashCarTimes <= 0)
												{
													car_speed-=20;
													armor--;
													if((int)(car_speed*2+(height-cary)/10)>200){
													armor--;
													}
										
													if(armor < 0)	
														armor =0;
													flashCar = true;
													flashCarTimes = FLASHSING_TIMES;
													if(sound_damage!=0  && !sound_muted)
													{
														sp.play(sound_damage, 1, 1, 0, 0, 0);
													}
												}
											}
											else
											{
												// With no armor left, the game ends. The score is
												// saved and the game-over screen reads the values
												// saveScore sets.
												state=gameover;
												bgmusic.stop();
												if(sound_gameover!=0 && !sound_muted)
												{
													sp.play(sound_gameover, 1, 1, 0, 0, 0);
												}
												saveScore(score);
											}
											
										}
										
								  		  
	      				    	// Any collision removes the obstacle, including a hit absorbed
	      				    	// while the car flashes.
	      				    	this.obstaclex.remove(i);
		      				    this.obstacley.remove(i);
		      				    this.obstacletype.remove(i);
		      				    i--;
	
	      				    }
	      				    else
	      				    {
	      				    	// Pushes apart overlapping obstacles, skipping armor pickups and
	      				    	// obstacles with x ≤ 100. When i is paired with itself the y
	      				    	// values are equal, so the obstacle does not move.
	      				    	for(int j=0;j<=this.obstaclex.size()-1;j=j+1)      //an obstacle shouldnt intersect with other obstacles
			          		    {
	      				    		if(this.obstaclex.get(i)!=null && this.obstaclex.get(i) > 100 )
			          		    	{
	      				    		if(this.obstacletype.get(i) != live1 && this.obstacletype.get(i) != live2 && this.obstacletype.get(i) != live3 && this.obstacletype.get(i) != live4 )
	      				    		if(checkcollision(
	      				    				this.obstaclex.get(i)-obstacle_img[this.obstacletype.get(i)].getWidth()/2,this.obstacley.get(i)-obstacle_img[this.obstacletype.get(i)].getHeight()/2,obstacle_img[this.obstacletype.get(i)].getWidth(),obstacle_img[this.obstacletype.get(i)].getHeight(),
	      				    				this.obstaclex.get(j)-obstacle_img[this.obstacletype.get(j)].getWidth()/2,this.obstacley.get(j)-obstacle_img[this.obstacletype.get(j)].getHeight()/2,obstacle_img[this.obstacletype.get(j)].getWidth(),obstacle_img[this.obstacletype.get(j)].getHeight()
	      				    				))
	      				    		if(this.obstacley.get(i) > this.obstacley.get(j))
	      				    		{

									
	      				    			// The lower obstacle of an overlapping pair moves down one
	      				    			// more step plus 20 px.
	      				    			this.obstacley.set(i, (int) (this.obstacley.get(i)+car_speed-obstacle_speed[this.obstacletype.get(i)]*height*0.0005f)+20);

										// Shifts x toward the centre: 2 px, or 20% of width when
										// the other obstacle is an oncoming type. At width 1080, x
										// 600 becomes 598, or 384 against an oncoming type.
										int adjX=2;
										if(obstacle_speed[this.obstacletype.get(j)] < 0){
											adjX = (int)(width*0.2f);
										}
										int newX =this.obstaclex.get(i)+adjX;
										if(this.obstaclex.get(i)> width/2)
										{
											 newX-=adjX*2;
										}
										this.obstaclex.set(i,newX);	
										
										// Police obstacles play the siren, others one of two horns
										// at random. The cooldown then blocks further horns for
										// HORNING_TIMES steps.
										if(sound_horn1!=0 && !sound_muted
										&& horningCarTimes<=0){
											if(this.obstacletype.get(i)==copcar1 || this.obstacletype.get(i)==copcar2 || this.obstacletype.get(i)==copcar4 ){
												sp.play(sound_police, 1, 1, 0, 0, 1);
											}else if(Math.random()*100>50)
												sp.play(sound_horn1, 1, 1, 0, 0, 1);
											else
												sp.play(sound_horn2, 1, 1, 0, 0, 1);
											horningCarTimes = HORNING_TIMES;
										}
										
	      				    		}
	      				    
			          		    	}
			          		  
			          		    }
	      				    }
	      				    
		          		    }


		            // The popup rises 4 px per step for 20 steps while Draw fades it out.
		            if(scorestar_countdown>0)		//scorestar movement
					{
						scorestar_countdown--;
						scorestar_y-=4;
					}

					
		        	  
	    			}
	    		}
	    	}
	    	  
	    }
	}
	
	 
	
	/**
	 * The first call only records the canvas size and runs initialise, so that frame draws
	 * nothing. After that, only the section for the current state is painted, with the background
	 * drawn first.
	 */
	public void Draw(Canvas canvas)
	{
		
		if(!this.initialised)
		{
			width=canvas.getWidth();
			height=canvas.getHeight();
			initialise();		
		}													
		else
		{
			int i,y;

			{
			  if(state==menu)
			  {
				// Tiles the menu street horizontally, with one extra copy to cover the right edge.
				for(i=0;i<width/menu_street_img.getWidth()+1;i++)
				{
						canvas.drawBitmap(menu_street_img,menu_street_img.getWidth()*i,0,null);					
				}
				// Drawing the stroked paint first and the filled paint on top gives outlined text.
				canvas.drawText(context.getString(R.string.app_name), width/2-stroke_titletext.measureText(context.getString(R.string.app_name))/2,height/2+height/40, stroke_titletext);
				canvas.drawText(context.getString(R.string.app_name), width/2-titletext.measureText(context.getString(R.string.app_name))/2,height/2+height/40, titletext);

				if(music_muted){
					canvas.drawBitmap(music_mute_img,(width*(0.95f))-music_mute_img.getWidth()/2,music_mute_img.getHeight()*0.12f,null);
				}else{
				canvas.drawBitmap(music_img,width*(0.95f)-music_img.getWidth()/2,music_img.getHeight()*0.12f,null);
				}
				if(sound_muted){
					canvas.drawBitmap(sound_mute_img,width*(0.86f)-sound_mute_img.getWidth()/2,sound_mute_img.getHeight()*0.12f,null);
				}else{
					canvas.drawBitmap(sound_img,width*(0.86f)-sound_img.getWidth()/2,sound_img.getHeight()*0.12f,null);
				}
				// A pressed button is drawn with its larger selected bitmap on the same centre.
				if(onplay)
					canvas.drawBitmap(selected_play_img,width*posLane1ScalX-selected_play_img.getWidth()/2,height*posLane1ScalY-selected_play_img.getHeight()/2,null);
				else
					canvas.drawBitmap(play_img,width*posLane1ScalX-play_img.getWidth()/2,height*posLane1ScalY-play_img.getHeight()/2,null);

				if(onhighscores)
					canvas.drawBitmap(selected_highscores_img,width*(1-posLane2ScalX)-selected_highscores_img.getWidth()/2,height*posLane2ScalY-selected_highscores_img.getHeight()/2,null);
				else
					canvas.drawBitmap(highscores_img,width*(1-posLane2ScalX)-highscores_img.getWidth()/2,height*posLane2ScalY-highscores_img.getHeight()/2,null);

				if(onsettings)
					canvas.drawBitmap(selected_settings_img,width*posLane2ScalX-selected_settings_img.getWidth()/2,height*posLane2ScalY-selected_settings_img.getHeight()/2,null);
				else
					canvas.drawBitmap(settings_img,width*posLane2ScalX-settings_img.getWidth()/2,height*posLane2ScalY-settings_img.getHeight()/2,null);

				if(onrating)
					canvas.drawBitmap(selected_rating_img,width*(1-posLane3ScalX)-selected_rating_img.getWidth()/2,height*posLane3ScalY-selected_rating_img.getHeight()/2,null);
				else
					canvas.drawBitmap(rating_img,width*(1-posLane3ScalX)-rating_img.getWidth()/2,height*posLane3ScalY-rating_img.getHeight()/2,null);

				if(onmoregames)
					canvas.drawBitmap(selected_moregames_img,width*posLane3ScalX-selected_moregames_img.getWidth()/2,height*posLane3ScalY-selected_moregames_img.getHeight()/2,null);
				else
					canvas.drawBitmap(moregames_img,width*posLane3ScalX-moregames_img.getWidth()/2,height*posLane3ScalY-moregames_img.getHeight()/2,null);

				if(onexit)
					canvas.drawBitmap(selected_exit_img,width*posLane4ScalX-selected_exit_img.getWidth()/2,height*posLane4ScalY-selected_exit_img.getHeight()/2,null);
				else
					canvas.drawBitmap(exit_img,width*posLane4ScalX-exit_img.getWidth()/2,height*posLane4ScalY-exit_img.getHeight()/2,null);
	            	
			  }
	            
	            if(state==settings)
	            {
	            	for(i=0;i<width/menu_street_img.getWidth()+1;i++)
					{
							canvas.drawBitmap(menu_street_img,menu_street_img.getWidth()*i,0,null);					
					}

					canvas.drawText(context.getString(R.string.settings_title), width/2-stroke_titletext.measureText(context.getString(R.string.settings_title))/2,height/7, stroke_titletext);
					canvas.drawText(context.getString(R.string.settings_title), width/2-titletext.measureText(context.getString(R.string.settings_title))/2,height/7, titletext);

             
	                canvas.drawRect(width/2-width/4,height/2-width/20,width/2+width/4,height/2+width/20, white);

	                // The dot moves 15 px per unit of calibrated tilt from the centre, to the left
	                // for positive tilt. It turns yellow while the bar is pressed.
	                if(oncalibrate)
	                	canvas.drawCircle(width/2-(sensory-calibratey)*15, height/2, width/30, yellow_light);
	                else
	                  canvas.drawCircle(width/2-(sensory-calibratey)*15, height/2, width/30, black);
	                
	                canvas.drawText(context.getString(R.string.calibrate_instructions), width/2-menutext.measureText(context.getString(R.string.calibrate_instructions))/2,height*0.65f, menutext);
	               
	               if(onmenu)
	        		   		canvas.drawBitmap(selected_home_img,(width*0.8f)-selected_home_img.getWidth()/2,height*(0.85f)-selected_home_img.getHeight()/2,null);
	                else
	                		canvas.drawBitmap(home_img,(width*0.8f)-home_img.getWidth()/2,height*(0.85f)-home_img.getHeight()/2,null);
	            }
	            if(state == gameover){
					for(i=0;i<width/menu_street_img.getWidth()+1;i++)
					{
							canvas.drawBitmap(menu_street_img,menu_street_img.getWidth()*i,0,null);					
					}

				
					canvas.drawText(context.getString(R.string.game_over), width/2-stroke_titletext.measureText(context.getString(R.string.game_over))/2,
						height*5/12, stroke_titletext);
					canvas.drawText(context.getString(R.string.game_over), width/2-titletext.measureText(context.getString(R.string.game_over))/2,
						height*5/12 , titletext);

					// A tie or a new best shows the "High Score" line; a lower score shows both
					// the final and the best score.
					if(finalscore < localhighscore)  {
						String str = "Final Score "+finalscore;
						canvas.drawText(str, width/2-titletext.measureText(str)/2,
								height*3/12, titletext);
						String bestStr = "Best "+localhighscore;
						canvas.drawText(bestStr, width/2-titletext.measureText(bestStr)/2,
								height*4/12, titletext);
					}else{
						String str = "High Score "+finalscore;
						canvas.drawText(str, width/2-gameOverButtonText1.measureText(str)/2,
								height*3/12, gameOverButtonText1);
					}

					canvas.drawText(context.getString(R.string.game_over_continue), width/2-menutext.measureText(context.getString(R.string.game_over_continue))/2,
						height*12/24+titletext.getTextSize() , menutext);


					// Each button is framed by two lines, which are hidden while it is pressed.
					if(!onShare){
						canvas.drawLine(width*(posGameoverBtnPaddingX)+height*(posGamoverBtnXGap), height*(posGamoverBtn1Y)-height*posGamoverBtnXGap, width*(1-posGameoverBtnPaddingX)-posGamoverBtnXGap*height, height*(posGamoverBtn1Y)-height*posGamoverBtnXGap, gameOverButton);
						canvas.drawLine(width*(posGameoverBtnPaddingX)+height*(posGamoverBtnXGap), height*(posGamoverBtn1Y)+height*posGamoverBtnYScal+height*posGamoverBtnXGap, width*(1-posGameoverBtnPaddingX)-posGamoverBtnXGap*height,  height*(posGamoverBtn1Y)+height*posGamoverBtnYScal+height*posGamoverBtnXGap, gameOverButton);
					}
					canvas.drawText(context.getString(R.string.game_over_rating), (posGamoverBtn1X * width)-gameOverButtonText2.measureText(context.getString(R.string.game_over_rating))/2.0f,
						height*posGamoverBtn1Y+gameOverButtonText2.getTextSize(),gameOverButtonText2);
					
					if(!onReplay){
						canvas.drawLine(width*(posGameoverBtnPaddingX)+height*(posGamoverBtnXGap), height*(posGamoverBtn2Y)-height*posGamoverBtnXGap, width*(1-posGameoverBtnPaddingX)-posGamoverBtnXGap*height, height*(posGamoverBtn2Y)-height*posGamoverBtnXGap, gameOverButton);
						canvas.drawLine(width*(posGameoverBtnPaddingX)+height*(posGamoverBtnXGap), height*(posGamoverBtn2Y)+height*posGamoverBtnYScal+height*posGamoverBtnXGap, width*(1-posGameoverBtnPaddingX)-posGamoverBtnXGap*height,  height*(posGamoverBtn2Y)+height*posGamoverBtnYScal+height*posGamoverBtnXGap, gameOverButton);
					}
					canvas.drawText(context.getString(R.string.game_over_replay), (posGamoverBtn2X * width)-gameOverButtonText1.measureText(context.getString(R.string.game_over_replay))/2.0f,
							height*posGamoverBtn2Y+gameOverButtonText1.getTextSize(),gameOverButtonText1);
					
					
					if(!onHighScores){
						canvas.drawLine(width*(posGameoverBtnPaddingX)+height*(posGamoverBtnXGap), height*(posGamoverBtn3Y)-height*posGamoverBtnXGap, width*(1-posGameoverBtnPaddingX)-posGamoverBtnXGap*height, height*(posGamoverBtn3Y)-height*posGamoverBtnXGap, gameOverButton);
						canvas.drawLine(width*(posGameoverBtnPaddingX)+height*(posGamoverBtnXGap), height*(posGamoverBtn3Y)+height*posGamoverBtnYScal+height*posGamoverBtnXGap, width*(1-posGameoverBtnPaddingX)-posGamoverBtnXGap*height,  height*(posGamoverBtn3Y)+height*posGamoverBtnYScal+height*posGamoverBtnXGap, gameOverButton);
					}
					
					canvas.drawText(context.getString(R.string.game_over_highscore), (posGamoverBtn3X * width)-gameOverButtonText3.measureText(context.getString(R.string.game_over_highscore))/2.0f,
					height*posGamoverBtn3Y+gameOverButtonText3.getTextSize(),gameOverButtonText3);
					
				}
	            if(state==hiscores)
	            {
					for(i=0;i<width/menu_street_img.getWidth()+1;i++)
					{
							canvas.drawBitmap(menu_street_img,menu_street_img.getWidth()*i,0,null);					
					}

					canvas.drawText(context.getString(R.string.highscore_title), width/2-stroke_titletext.measureText(context.getString(R.string.highscore_title))/2,height/7, stroke_titletext);
					canvas.drawText(context.getString(R.string.highscore_title), width/2-titletext.measureText(context.getString(R.string.highscore_title))/2,height/7, titletext);
					
					if(onmenu)
		        		   		canvas.drawBitmap(selected_home_img,(width*0.8f)-selected_home_img.getWidth()/2,height*(0.85f)-selected_home_img.getHeight()/2,null);
		                else
		                		canvas.drawBitmap(home_img,(width*0.8f)-home_img.getWidth()/2,height*(0.85f)-home_img.getHeight()/2,null);

					
					// Rows are 1.5 text heights apart, starting height/3.5 above the middle of the
					// screen.
					for(i=0;i<10;i++)
					{
						canvas.drawText(hiscorename[i], width/2-width/4,height/2-height/3.5f+i*menutext.getTextSize()*1.5f , menutext);
						canvas.drawText(""+hiscore[i], width/2+width/6,height/2-height/3.5f+i*menutext.getTextSize()*1.5f , menutext);
					}
	            }
	            if(state==play)
	            {
								   			       
					for(y=0;y<street_y.length;y++)
					{
						canvas.drawBitmap(street_img,0,street_y[y],null);					
					}

					for(i=0;i<=obstaclex.size()-1;i=i+1)
					{
							// Obstacles are drawn centred on their stored position, matching the
							// collision boxes in Step.
							canvas.drawBitmap(obstacle_img[this.obstacletype.get(i)], this.obstaclex.get(i)-obstacle_img[this.obstacletype.get(i)].getWidth()/2, this.obstacley.get(i)-obstacle_img[this.obstacletype.get(i)].getHeight()/2,null);
					}
					// While flashing, car and smoke are drawn only on even counts, which makes
					// them blink.
					if(flashCar){
						if(flashCarTimes % 2 ==0){
							smoke.draw(canvas);
							canvas.drawBitmap(car_img,carx-car_img.getWidth()/2,cary ,null);
						}
					}else{
						smoke.draw(canvas);
						canvas.drawBitmap(car_img,carx-car_img.getWidth()/2,cary ,null);
					}
		           	


					
					canvas.drawBitmap(star_img, width*0.01f, height*0.015f,null);
					canvas.drawText(""+score, width*0.15f, height*0.07f, stroke_scoretext);
					canvas.drawText(""+score, width*0.15f, height*0.07f, scoretext);

					canvas.drawBitmap(armor_img, width*0.51f-armor_img.getWidth(), height*0.015f,null);
					canvas.drawText(""+armor, width*0.65f-armor_img.getWidth(), height*0.07f, stroke_scoretext);
					canvas.drawText(""+armor, width*0.65f-armor_img.getWidth(), height*0.07f, scoretext);

		            if(scorestar_countdown>0)
		    			{
		    			    // Alpha fades with the countdown: 20 gives 255 and 10 gives 127.
		    			    starpaint.setAlpha((int)(scorestar_countdown/20f*255));
		    			    canvas.drawBitmap(star_img, scorestar_x, scorestar_y,starpaint) ;			
		    			}

					if(paused)
						canvas.drawBitmap(pause_play_img,(width*(0.74f)-pause_play_img.getWidth()/2),pause_play_img.getHeight()*(0.2f),null);
					else
		               canvas.drawBitmap(pause_img,(width*(0.74f)-pause_img.getWidth()/2),pause_img.getHeight()*(0.2f),null);

					if(onspeed)
						canvas.drawBitmap(selected_speed_img,(width*(0.88f)-selected_speed_img.getWidth()/2),height*(0.781f)-selected_speed_img.getHeight()/2,null);
					else
		               canvas.drawBitmap(boost_img,(width*(0.88f)-boost_img.getWidth()/2),height*(0.781f)-boost_img.getHeight()/2,null);

					// The speed shown is car_speed×2 plus (height−cary)/10. For example, car_speed
					// 40 with cary 1500 on a 1920 screen shows 122 km/h.
					if(levelstarted)
						canvas.drawText( (int)(car_speed*2+(height-cary)/10) +" km/h ",width*0.15f, height*0.88f, scoretext);
					
					if(music_muted){
						canvas.drawBitmap(music_mute_img,(width*(0.95f))-music_mute_img.getWidth()/2,music_mute_img.getHeight()*0.12f,null);
					}else{
					canvas.drawBitmap(music_img,width*(0.95f)-music_img.getWidth()/2,music_img.getHeight()*0.12f,null);
					}
					if(sound_muted){
						canvas.drawBitmap(sound_mute_img,width*(0.86f)-sound_mute_img.getWidth()/2,sound_mute_img.getHeight()*0.12f,null);
					}else{
						canvas.drawBitmap(sound_img,width*(0.86f)-sound_img.getWidth()/2,sound_img.getHeight()*0.12f,null);
					}

					canvas.drawBitmap(share_img,width*(0.63f)-share_img.getWidth()/2,share_img.getHeight()*0.12f,null);


					if(instructions)
					{

						// The layout is rebuilt each frame while instructions show, wrapped to
						// width/1.6. The canvas is moved to the text origin and moved back so
						// later draws keep their coordinates.
						StaticLayout instructionlayout = new StaticLayout(context.getString(R.string.instructions), 
					    	    new TextPaint(menutext), (int)(width/1.6), Layout.Alignment.ALIGN_CENTER, 1.2f, 1.0f, false);
						
						canvas.translate(width/2-width/3.3f, height/2+height/30);
						instructionlayout.draw(canvas);
						canvas.translate(-(width/2-width/3.3f), -(height/2+height/30));
					
					    canvas.drawText(context.getString(R.string.instructions_continue), width/2-menutext.measureText(context.getString(R.string.instructions_continue))/2,height/2+height/3, menutext);
					    canvas.drawBitmap(instruction_img,(width/2)-instruction_img.getWidth()/2,(height*0.4f)-instruction_img.getHeight()/2,null);
					}
					else if(!levelstarted)
					{
					   canvas.drawText(context.getString(R.string.Prepare), width/2-gameplaytext.measureText(context.getString(R.string.Prepare))/2, height/2-gameplaytext.getTextSize()/2, gameplaytext);		
					   canvas.drawText(""+countdown, width/2-gameplaytext.measureText(""+countdown)/2, height/2+gameplaytext.getTextSize(), gameplaytext);				
					}

					// Drawn last, so the dark layer and label cover the whole play screen.
					if(paused)
					{
					   canvas.drawRect(0, 0, width, height, trasparentblack);	
					   canvas.drawText(context.getString(R.string.Pause), width/2-gameplaytext.measureText(context.getString(R.string.Pause))/2, height/2-gameplaytext.getTextSize()/2, gameplaytext);		
					}
	           }
			}
		}
	}
	
	
	/**
	 * Rounds dp × density, for example 20 dp at density 2.75 gives 55 px.
	 */
	public int dpToPx(int dp)
	{
	    float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
	    return Math.round((float)dp * density);
	}
	/**
	 * Takes font percent of the screen height in pixels, then divides by density. For example, 5%
	 * of 1920 px at density 3 gives 32.
	 */
	public int fontpercent_screenheight(double font)
	{
		int size;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		size = (int)(dm.heightPixels * ((float)font / 100));

		float scale=size/dm.density;
	    return (int)scale;
		
	}
	/**
	 * Stops the loop and waits for the render thread to end, so no Step or Draw runs after this
	 * returns. A level that is actually running is left paused.
	 */
	public void pause()
	{
		isRunning=false;
		if(state==play)
	    	bgmusic.stop();
		if(state==play && levelstarted && !instructions)
			paused=true;
		try 
		{
			thread.join();
		} catch (InterruptedException e)
		{
		
			e.printStackTrace();
		}
		thread=null;
		sm.unregisterListener(this);

	}
	/**
	 * Starts a new render thread and registers the sensor listener again, undoing pause.
	 */
	public void resume()
	{
			isRunning=true;
			thread=new Thread(this);
			thread.start();
			sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void Exit()
	{
			Intent intent = new Intent(activity, AdActivity.class);
			activity.startActivity(intent);
			activity.finish();
	}

	public void MoreGames()
	{
			Intent intent = new Intent(activity, InfoWindow.class);
			activity.startActivity(intent);				
	}
	
	/**
	 * Opens the store page for this package. If no app can handle the link, a toast is shown
	 * instead.
	 */
	public void giveRating() {
		  Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		  Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		  try {
		    activity.startActivity(goToMarket);
		  } catch (ActivityNotFoundException e) {
			  Toast.makeText(activity, getResources().getString(R.string.unable_to_reach_market), Toast.LENGTH_LONG).show();
		  }
		}
	
	/**
	 * Blocking dialog with three choices. Rating stores a timestamp five days ahead (432,000,000
	 * ms), a rated flag and 300 bonus coins. Later restores the immersive full-screen mode on the
	 * UI thread.
	 */
	private void Rating() {
		new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon)
				.setTitle("Rating")
				.setMessage("Please support us via rating!")
				.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					giveRating();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor ep = prefs.edit();
					long currenttimemillis = System.currentTimeMillis();
					ep.putLong("lastchecktime",(5*24*3600*1000L) + (currenttimemillis));
					ep.putBoolean("isRatingFiveStar",true);
					ep.putInt("bonusCoins", 300);
					ep.commit();
				}
			})
				.setNeutralButton("Share", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					share();
				}
			})
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.runOnUiThread(new Runnable(){
				    	public void run() {
				    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				    			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				    	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				    	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				    	                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				    	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				    	                | View.SYSTEM_UI_FLAG_FULLSCREEN);
				    	    }
					    }
				    });
				}
			})
				.setCancelable(false)
				.show();
	}
	/**
	 * Same as Rating without the share choice; opened from the game-over rating button.
	 */
	private void RatingOnly() {
		new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon)
				.setTitle("Rating")
				.setMessage("Please support us via rating!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					giveRating();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor ep = prefs.edit();
					long currenttimemillis = System.currentTimeMillis();
					ep.putLong("lastchecktime",(5*24*3600*1000L) + (currenttimemillis));
					ep.putBoolean("isRatingFiveStar",true);
					ep.putInt("bonusCoins", 300);
					ep.commit();
				}
			})
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.runOnUiThread(new Runnable(){
				    	public void run() {
				    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				    			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
				    	    }
					    }
				    });
				}
			})
				.setCancelable(false)
				.show();
	}
	/**
	 * Renders the current frame into a bitmap and hands it to Share with the activity.
	 */
	public void share()
	{
		Share sharer = new Share();
		// The current frame is rendered offscreen at view size, which needs initialise to have
		// run. The draw holds the view's lock, as Step does, so it never falls mid-step.
		Bitmap screenshot=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	   	Canvas canvas=new Canvas();
	    canvas.setBitmap(screenshot);
	    synchronized(this){ Draw(canvas); }
		
		sharer.share_screenshot((HighwaySpeed)activity, screenshot);
	}
	
	/**
	 * Opens the leaderboard activity; the state is not changed.
	 */
	public void HighScores()
	{
			Intent intent = new Intent(activity, LeadboardActivity.class);
			activity.startActivity(intent);
	}

	/**
	 * System UI flags must be set on the UI thread, so the change is posted there. Immersive
	 * sticky mode exists only from KitKat on, and older versions are left unchanged.
	 */
	public void HideNavigation()
	{
		activity.runOnUiThread(new Runnable(){
	    	public void run() {
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
	    	    }
		    }
	    });
	}

}
