import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Fieldshooter extends MIDlet implements CommandListener, PlayerListener {

	public static  int screen;

	public static  int nextScreen;

	private Vector encodedEntries;

	public boolean gameOver;

	public int lives;

	private GameCanvas canvas;

	private Image backBuffer;
	public Graphics backGraphics;

	private boolean keepHistory;

	Image background;

	private Image[] sprites;

	private Font font;
	private int fontHeight;

	private int cursorX = 0;
	private int cursorY = 0;
	private int itemCount = 0;

	private Vector queue;
	public static byte[] costs;
	public static byte[] levelBytes;
	public static byte[][] itemTypes;

	int lastResult = 0;

	private int dialogWidth;

	private static Vector pool;

	private int[][] enemies;

	private boolean hudVisible;

	private byte frameTick = 0;

	private byte difficulty = 3;

	private byte flag;

	public static  int timeLeft = 90;

	private boolean finished;

	private short score = 0;

	private boolean gameOver2 = false;

	private long startTime;

	private int delay;
	private int targetIndex;
	private byte aimPower;
	private byte hitCount;

	private Random random = new Random();

	private byte colorIndex;
	private int chain = -1;
	private byte alignX;
	private byte alignY;

	private byte fade = 0;

	private String scoreText = "";
	private String hiScoreText = "";

	private boolean busy = false;

	Object[] cache;
	private int currentSound;
	private int ind2;

	// draws one 13x14 frame of sprite 49 through a temporary clip
	private void drawMarker( Graphics g, int x, int y, int alignment, int col, boolean isAction){
		int sx = x,sy = y;
		if(isAction){
			if(alignment < 2){
				sx = x+14;
				sy = y-40;
			}			
			else if(alignment < 4){
				sx = x+16;
				sy = y-43;
			}
			else if(alignment < 6){
				sx = x+21;
				sy = y-40;
			}
			else{
				sx = x+18;
				sy = y-43;
			}
		}
		else{
			sx = x-6;
			sy = y-7;			
		}
		
		// The current clip is saved here and restored after drawing, so drawing that follows is
		// not limited to the 13x14 box.
		int px = g.getClipX();
		int py = g.getClipY();
		int pw = g.getClipWidth();
		int ph = g.getClipHeight();
		g.setClip(sx,sy,13,14);
		// Drawing 13 pixels left of the clip shows columns 13 to 25 of the image, which is its
		// second frame.
		g.drawImage(sprites[49],sx-13,sy-0,Graphics.TOP | Graphics.LEFT);
		g.setClip(px,py,pw,ph);
	}
	
	public void push(int a){
		queue.addElement(new Integer(a));
	}

	/**
	 * Works as a stack: it returns the last value pushed, and throws if the queue is empty.
	 */
	private int pop(){
		int t = ((Integer)queue.lastElement()).intValue();
		queue.removeElement(queue.lastElement());
		return t;
	}

	public void prepare(  ){}

	public  int loadSettings(){
		costs = loadRecord(1);
		return lastResult;
	}
	public  int loadRecords(){
		// This writes costs to record 1; it does not read anything.
		saveRecord(1,costs);;
		return lastResult;

	}
	public  void preloadSounds(){
			cache =  new Object[levelTable.length];
			for (int i = 0 ; i < levelTable.length ; i++)
				if (levelTable[i][2] == 1) createPlayer(i);
	}
	public  void playRandomSound(){
		// mult starts at 0 to 2. With timeLeft 1 to 30 it ends at 7 to 9, with 31 to 60 at 4 to 6,
		// and otherwise at 1 to 3. For example, timeLeft 45 gives (44)/30 = 1, so the result is 4
		// to 6.
		int mult = Math.abs(new Random().nextInt() % 3);
		
		if(timeLeft <= 0)
			++mult;
		else
			switch((timeLeft-1) / 30){
				case 0:{
					mult += 7;
				} break;
				case 1:{
					mult +=4;						
				} break;
				default:{
					mult +=1;
				} break;
			}
		playSound(mult);
	}
	public  void setSoundPriority(int sId,int p){
		levelTable[sId][8] = (byte) p;
	}
	public  void playSound(int sId) {
			if (sId < 0 ) return;
			currentSound = indexOfSound(sId);
			if (currentSound < 0 ) return;

			// Sounds with a lower column-8 priority than the new one are stopped first.
			for (int i = 0 ; i < cache.length ; i++){
				if (levelTable[i][8] < levelTable[currentSound][8])
					stopSound(i);
			}
	
			// Column 2 == 1 marks sounds already built by preloadSounds. Other sounds are built on
			// demand here.
			if (levelTable[currentSound][2] == 1) 
				startPlayer(currentSound);
			else {
				createPlayer(currentSound);
				startPlayer(currentSound);
			}
	}
	public  void stopSound(int sId) {
			int sInd = indexOfSound(sId);
			if (sInd < 0)
				return;
			stopPlayer(sInd);
	}
	public  void stopAllSounds(){
			for (int i = levelTable.length ; --i >= 0 ;)
			    stopPlayer(i);
	}
	private  void stopPlayer(int ind) {
			// Only formats 6, 7 and 10 ever get a Player, so other rows are skipped. Errors from
			// stop are ignored.
			switch (levelTable[ind][4]){
				case 6 :
				case 7 :
				case 10:
			          if (cache[ind] != null) 
			              try {
			                ((Player) cache[ind]).stop();
			              } catch (Exception _ex){}
					  break;
			} 
	}
	
	public  void createPlayer(int ind) { //creating players and storing into cache
			if (cache[ind] != null) //player is already created
			  return;
			
			String type = null, ext = null;;
			
			switch (levelTable[ind][4]) {
				case 6 :
					type = "audio/midi";		
					ext = ".mid"; 
					break;
				case 7 :
					type = "audio/imelody";		
					ext = ".iml"; 
					break;
				case 10:
					type = "audio/amr";		
					ext = ".amr"; 
					break;
			}
			
			if ((cache[ind] == null) && (ext != null) && (type != null)) {
				// Column 1 is the file number, zero-padded to two digits. For example, 5 with
				// format 6 opens "/sounds/05.mid".
				InputStream in = getClass().getResourceAsStream("/sounds/" + ((levelTable[ind][1] < 10)?"0":"") + levelTable[ind][1] + ext );
					try {
							cache[ind] = Manager.createPlayer(in,type);
							if (cache[ind] != null) {
								((Player) cache[ind]).prefetch();
								// Only indices 1 to 9 and 32 get the listener, so only they reach
								// playerUpdate.
								if (ind >= 1 && ind <= 9)
									((Player) cache[ind]).addPlayerListener(this);
								if (ind == 32) 
									((Player) cache[ind]).addPlayerListener(this);

							}
					} catch (Exception e) {}
			}
	}
	
	private  void startPlayer(int ind) { //playing sounds
			switch (levelTable[ind][4]){
				case 6 :
				case 7 :
				case 10:
					if (cache[ind] != null) {
						Player tmp=null;
						try {
							tmp = (Player)cache[ind];
						}
						catch (Exception _ex) {}
						if(tmp.getState() == Player.PREFETCHED){
							// A new sound starts only if the last started player (ind2) is no
							// longer STARTED. This means one sound never cuts off another.
							if(cache[ind2] == null ||
								((Player)cache[ind2]).getState() != Player.STARTED){
									// A negative column 5 loops forever. Otherwise the sound plays
									// column 5 + 1 times.
									if (levelTable[ind][5] < 0) tmp.setLoopCount(-1);
										else tmp.setLoopCount((levelTable[ind][5]+1));
										try {
											tmp.start();
											ind2 = ind;
										} catch (Exception _ex2) {}
								// When column 3 is 0, the cache slot is cleared even if start
								// failed, so the player is rebuilt on its next use.
								if (levelTable[ind][3] == 0) 
									cache[ind] = null;
							}
						}
					}break;
			}
	}
	
	private  int indexOfSound(int soundId){ //transform sound id records position in array
		for (int i = 0; i < levelTable.length;  i++) 
		  if (levelTable[i][0] == soundId) 
		    return i;
		return -1;
	}

	
	public  void playerUpdate( Player player, String event, Object eventData ){
		// Screens 12 and 100 and above follow setting costs[3]. When it is 2, each finished track
		// chains to another random one.
		if(screen >= 100 || screen == 12){
			if(costs[3] == 2){
				if ( event.equals( PlayerListener.END_OF_MEDIA ) ){
					try{
						player.stop();
						playRandomSound();					
					}catch(Exception e){}
				}
				else if ( event.equals( PlayerListener.STOPPED ) || event.equals(PlayerListener.ERROR ) ){
					try{
						player.stop();						
					}catch(Exception e){}
				}
				
			}
		}
		else if(screen == 23 || screen == 24){
			try{
				player.stop();						
			}catch(Exception e){}
		}
		else{
			// On other screens, setting costs[2] == 2 replays sound id 32 each time it ends.
			if(costs[2] == 2){
				if ( event.equals( PlayerListener.END_OF_MEDIA ) ){
					try{
						player.stop();
						playSound(32);
					}catch(Exception e){}
				}
				else if ( event.equals( PlayerListener.STOPPED ) ||	event.equals(PlayerListener.ERROR ) ){
					try{
						player.stop();						
					}catch(Exception e){}
				}
			}				
		}
	}

			
	public Fieldshooter() {
		super();
		
		System.out.println("Compiled on 30-05-2006"); 
		exitOnError( loadLangHeader() );
		String lang1 =  System.getProperty("microedition.locale");
		if(lang1 != null)
			lang1 = lang1.toUpperCase();
		exitOnError( loadLang(lang1));
		
		screen = -1;

				
		queue = new Vector();
		encodedEntries = new Vector();
		
		sprites = new Image[53];
		byte imageIndex = -1;
		// Only images 00.png to 10.png load here. A missing file leaves its slot null, and slots
		// 11 to 52 stay null.
		while (++imageIndex <= 10){
			try{
				sprites[imageIndex] = Image.createImage("/images/" + ( (imageIndex<10)?"0":"")+imageIndex + ".png");
			}catch(IOException e){}
		}
		
		prepare();
		
		// Any nonzero result falls back to these five default bytes, which are then written back
		// to record 1.
		if(loadSettings() != 0){
			costs = new byte[5];
			itemTypes = new byte[5][];
			costs[0] = 0;
			costs[1] = 1;
			costs[2] = 1;
			costs[3] = 1;
			costs[4] = 100;
			loadRecords();
		}
		
		// Create an off screen image
		try
		{
			backBuffer = Image.createImage( 176 ,208);
		}
		catch ( Exception e )
		{}
			
		backGraphics = backBuffer.getGraphics();
		
		preloadSounds();

		font = Font.getDefaultFont();
		fontHeight = font.getHeight();
		
	}	
			
	private void onScreenChanged() {	
			
		Thread initializer = null;
		// keepHistory is consumed once. It forces screen 13 and sets up a LevelLoader, which is
		// started only at the end, after screen state and cursors are set.
		if(keepHistory){
			keepHistory = false;	
			initializer = new LevelLoader(this);
			screen = 13;
			dialogWidth = 0;
		}
		buildScreen(screen);
		switch(screen){			
			case 1:
			case 2:{
				delay = 3000;
				startTime = -1l;		
				gameOver2 = true;
				if(screen == 1)		{
											
					try{
						background = Image.createImage("/images/hg.png");
					}catch(Exception e){}	
				}
			} break;
			case 4: {
				if(queue != null)
					queue.removeAllElements();	
			} break;
			case 5 : {
				setItemLayout( 1, 0, -fontHeight, 33, 1027);
				setItemLayout( 2, 0, -fontHeight, 9, 1027);
				if(recordStoreExists(2)){
					String tmp;
					StringBuffer sbScores,sbPlaceAscore;
					sbScores=new StringBuffer(10);
					sbPlaceAscore=new StringBuffer(10);
					tmp = new String(loadRecord(2));

					byte[] recs = loadRecord(3);
					short rec_i;
					// each score is stored as a little-endian 16-bit value, names as 3 chars each
					if(recs != null)
					for(int i =0;i < recs.length;){
						// Bytes are read low then high, each masked to be unsigned. For example,
						// {0x2C, 0x01} gives 300. A value above 32767 turns negative and ends the
						// list.
						rec_i = (short) (	
										(	(recs[i+1]+0x100)&0xff)<<8 |
										((recs[i]+0x100)&0xff)
										);  
						if(rec_i > 0){
							// Ranks below 10 get a leading zero ("01. "). Entry k uses characters
							// 3k to 3k+2 of record 2 as its name.
							if(i/2+1 < 10){
								   							 
								 sbScores.append("0"+(i/2+1) +". "+tmp.substring(3*(i/2),3*(1+i/2)) +"\n"); 						
								 sbPlaceAscore.append(rec_i +"\n");
							}
							else{
								    
								sbScores.append((i/2+1) +". "+tmp.substring(3*(i/2),3*(1+i/2)) +"\n");
								 sbPlaceAscore.append(rec_i +"\n");
							}
						}
						else
							break;
						i+=2;
					}
					scoreText = sbScores.toString();
					hiScoreText = sbPlaceAscore.toString();											

				}
				else{ 
					scoreText = "";
					hiScoreText = "";
					addWrappedText(getString(38),-1);	
				}			
			} break;
			case 6: {
				if(levelBytes == null)
					levelBytes = new byte[5];		
				// A costs array of the wrong length is replaced with five zero bytes before it is
				// copied.
				if(costs.length != 5)
					costs = new byte[5];				
				System.arraycopy(costs, 0, levelBytes, 0, costs.length);
			} break;
			
			case 8: {
				addWrappedText(		"(c) 2006,\n" + 
									getString(69) +
									"\n" + getString(2) +
									"\n" + "v."+getAppProperty("MIDlet-Version"),-1);						
			} break;
			case 13:{
				hudVisible = false;
				setItemLayout(1,0,0,18,536);
				setItemLayout(5,0,0,18,514);	
			}break;
			case 14:{
				if(gameOver){
					lives = 4;
					enterState(24);
				}
				else{
					enterState(4);
				}
			}break;
			case 18: {
				addWrappedText(         
											getString(22) + ": " + getString(55)
										+	"\n"
										+	getString(23) + ": " + getString(59)
										+	"\n"
										+	getString(24) + ": " + getString(58)
										+	"\n"
										+	getString(25) + ": " + getString(53)
										+	"\n"
										+	getString(26) + ": " + getString(52)
										+	"\n"
										+	getString(27) + ": " + getString(56)
										+	"\n"
										+	getString(28) + ": " + getString(54)
										+	"\n"
										+	getString(29) + ": " + getString(51)
										+	"\n"
										+	getString(30) + ": " + getString(57)
										+	"\n"
										+	"\n"
										+	getString(21) + ": " + getString(41)
										+	"\n"
										+	getString(32) + ": " + getString(6)
										,-1);
			} break;
			case 21:{
				setItemLayout(1,0,0,34,512);
				setItemLayout(2,0,0,10,512);
				difficulty = 0;
				hitCount = (byte) Math.abs(random.nextInt() % 2);
				targetIndex = -1;
				aimPower = 0;
				chain = -1;

				Vector candidates = new Vector();
				int n = -1;
				while(++n < pool.size())
					candidates.addElement(pool.elementAt(n));

				switch(alignX){
					case 0: {
						colorIndex = 6;
					} break;
					case 1: {
						// colorIndex is the number of picked enemy rows: 6 for alignX 0, or the
						// pool size capped at 30 for alignX 1. For example, a pool of 12 with
						// hitCount 1 gives 12 + 4 = 16 rows.
						colorIndex = (byte) (30 < candidates.size() ? 30 : candidates.size());
					} break;
				}
				int extra = 0;
				switch(hitCount){
					case 0: {
						extra = 5;
					} break;
					case 1: {
						extra = 4;
					} break;
				}
				enemies = new int[colorIndex + extra][10];

				int row = -1;
				int groupEnd = 0;
				while(++row < enemies.length){
					enemies[row][2] = -1;
					if(row < colorIndex){
						int pick;
						switch(alignX){
							case 0: {
								// pick from the run of candidates sharing the same table column 1
								int groupStart = groupEnd;
								for(; groupEnd < candidates.size()
										&& targetTable[((Integer)candidates.elementAt(groupStart)).intValue() >> 6 & 0x3f][1]
										== targetTable[((Integer)candidates.elementAt(groupEnd)).intValue() >> 6 & 0x3f][1]; groupEnd++){}
								// groupEnd is left on the last entry of the run, and the next
								// row's run starts there.
								groupEnd--;
								pick = groupStart + Math.abs(random.nextInt() % (groupEnd - groupStart));
							} break;
							default: {
								pick = Math.abs(random.nextInt() % candidates.size());
							} break;
						}
						// candidate entries pack three 6-bit fields
						enemies[row][2] = ((Integer)candidates.elementAt(pick)).intValue() & 0x3f;
						enemies[row][3] = ((Integer)candidates.elementAt(pick)).intValue() >> 6 & 0x3f;
						enemies[row][4] = ((Integer)candidates.elementAt(pick)).intValue() >> 12 & 0x3f;

						// map a random index to the matching set bit of the mask 63
						int variant = Math.abs(random.nextInt() % 6);
						byte seen = -1;
						byte bit = -1;
						// Because 63 has bits 0 to 5 set, the bit found always equals the random
						// value 0 to 5.
						while(++bit < 8){
							if((63 >> bit & 1) != 1)
								continue;
							seen++;
							if(variant == seen){
								variant = bit;
								break;
							}
						}
						enemies[row][1] = variant;
						enemies[row][0] = 0;
						candidates.removeElementAt(pick);

						// insertion sort by columns 3 and 4
						int kind = enemies[row][2];
						int type = enemies[row][3];
						int level = enemies[row][4];
						int k = row;
						while(--k >= 0){
							if(type >= enemies[k][3] && (type != enemies[k][3] || level >= enemies[k][4])){
								enemies[k+1][2] = kind;
								enemies[k+1][3] = type;
								enemies[k+1][4] = level;
								break;
							}
							enemies[k+1][2] = enemies[k][2];
							enemies[k+1][3] = enemies[k][3];
							enemies[k+1][4] = enemies[k][4];
							enemies[k][2] = kind;
							enemies[k][3] = type;
							enemies[k][4] = level;
						}
					}
				}

				switch(alignX){
					case 0: {
						// alignY is a third of the candidates left unpicked.
						alignY = (byte) (candidates.size() / 3);
					} break;
					case 1: {
						alignY = 0;
					} break;
				}

				int t = colorIndex;
				while(--t >= 0){
					flag = 0;
					enemies[t][7] = 0;
					enemies[t][9] = 0;
					enemies[t][8] = 0;
					// Column 4 of the target row picks the range of columns 5 and 6: 4 to 5 for
					// type 1, 0 to 1 for type 2. Other types leave them at 0.
					if(targetTable[enemies[t][3]][4] == 1){
						enemies[t][6] = 4 + Math.abs(random.nextInt() % 2);
						enemies[t][5] = 4 + Math.abs(random.nextInt() % 2);
						continue;
					}
					if(targetTable[enemies[t][3]][4] == 2){
						enemies[t][6] = 0 + Math.abs(random.nextInt() % 2);
						enemies[t][5] = 0 + Math.abs(random.nextInt() % 2);
					}
				}

				// slot starts one before colorIndex, so the first increment lands on the first
				// fixed row. The number of rows filled below must match extra (5 or 4).
				int slot = colorIndex - 1;
				switch(hitCount){
					case 0: {
						slot++;
						enemies[slot][0] = 3;
						enemies[slot][1] = 176;
						enemies[slot][3] = 10;
						enemies[slot][2] = 2;
						slot++;
						enemies[slot][0] = 4;
						enemies[slot][1] = -46;
						enemies[slot][3] = 37;
						enemies[slot][2] = 1;
						slot++;
						enemies[slot][0] = 6;
						enemies[slot][1] = 176;
						enemies[slot][3] = 10;
						enemies[slot][2] = 1;
						slot++;
						enemies[slot][0] = 2;
						enemies[slot][1] = 176;
						enemies[slot][3] = 15;
						slot++;
						enemies[slot][0] = 5;
						enemies[slot][1] = -16;
						enemies[slot][3] = 18;
						enemies[slot][2] = 0;
					} break;
					case 1: {
						slot++;
						enemies[slot][0] = 7;
						enemies[slot][1] = 176;
						enemies[slot][3] = 19;
						enemies[slot][2] = 1;
						slot++;
						enemies[slot][0] = 1;
						enemies[slot][1] = 176;
						enemies[slot][3] = 10;
						enemies[slot][2] = 2;
						slot++;
						enemies[slot][0] = 9;
						enemies[slot][1] = -46;
						enemies[slot][3] = 12;
						enemies[slot][2] = 0;
						slot++;
						enemies[slot][0] = 8;
						enemies[slot][1] = 78;
						enemies[slot][3] = 0;
						enemies[slot][2] = 1;
					} break;
				}

				score = 0;
				timeLeft = 90;
				gameOver = false;
				stopAllSounds();
				if(costs[3] == 2)
					playRandomSound();
				enterState(101);
			}break;
			case 23:
			case 24:{
				stopAllSounds();
				gameOver =true;
				setItemLayout(1,0,0,18,536); 
				setItemLayout(2,0,0,18,536);
			}break;
			case 27:{ 
				setItemLayout(1,0,0,18,536);
				fade = -20;
			}break;
			case 100:{
				setItemLayout(1,0,0,34,512);
				setItemLayout(2,0,0,10,512);
				setItemLayout(3,0,0,10,512);
				// The round resumes only while it is still running and the next screen is not 12.
				if(!gameOver && timeLeft > 0){
					finished = true;
					if(nextScreen != 12)
						resumeGame(0);
				}
				busy = false;
			}break;
			case 101	: {
				setItemLayout(1,0,0,34,512); 
				setItemLayout(2,0,0,10,512);	
				frameTick = 0;		
				setItemLayout(3,0,0,18,536);
				busy = false;
			} break;
			case 102	: {
				setItemLayout(3,0,0,18,536);
				setItemLayout(4,0,0,18,536);
				setItemLayout(1,0,0,34,512);
				setItemLayout(2,0,0,10,512);
				setItemLayout(5,0,0,18,536);
				busy = false;
			} break;
		}
		
		
			
		if(canvas != null){
			cursorX = getEntryAttr(screen);
			// A saved cursor beyond the item count falls back to the first item.
			if(itemCount<=cursorX)
				cursorX = 0;
			cursorY = getEntryValue(screen);
		}
		if(initializer != null)
			initializer.start();
	}	
}
