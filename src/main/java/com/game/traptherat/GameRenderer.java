package com.game.traptherat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.sh.assets.AssetRegistry;
import com.sh.assets.Font;
import com.sh.assets.FontParser;
import com.sh.assets.ImageNameParser;
import com.sh.assets.ImageRef;
import com.sh.assets.SoundParser;
import com.sh.assets.SoundRef;
import com.sh.assets.Sprite;
import com.sh.assets.SpriteSheetParser;

/**
 * Holds the loaded bitmaps, sprite-sheet frames, typefaces and audio handles, and draws with them.
 * The same index is used for a bitmap and its sprite sheet, so both lists must be loaded in the
 * same order.
 */
public class GameRenderer {

	int baseLocationX = 250;
	
	// loaded bitmaps
	List<Bitmap> bitmaps;
	
	// sprite sheet data parsed by SpriteSheetParser
	List<Sprite> frames;
	
	AssetRegistry[] srcAssets = null;

	Bitmap bmpSheet = null;
	
	// set to TRUE when sound is enabled
	private boolean soundEnabled = false;
	
	// set to TRUE once audio has been handed over
	private boolean audioReady = false;
	
	// set to TRUE while background music is playing
	private boolean musicPlaying = false;

	// set to TRUE when vibration is enabled
	private boolean vibrationEnabled = false;
    
	// background music players
	List<MediaPlayer> musicPlayers;
 
	// sound pool and the ids of its loaded sounds
	SoundPool soundPool;
	List<Integer> soundIds;
    
	// background music player
	MediaPlayer musicPlayer = null;
    
	// vibrator interface reference
	Vibrator vibrator = null;
            
	// shared paint for text drawing
	Paint paint = new Paint();        
   
	private int lastSoundId = 0;
    
	public int tapNum = 0;
	
	private int frameNum = 0;

    int scrollOffset=0, selectedText=-1, hoverText=-1, pressedText=-1;

	// vector for text strings
	// i.e. one per each line
	Vector<String> lines;

	// typeface handles
	Typeface[] typeFaces = null;

	// Accepts a list of Bitmaps	
	public void setBitmaps(List<Bitmap> btmList) {
		this.bitmaps = btmList;		
	}

	// decodes a bitmap from the stream and appends it to the list
	public void addBitmap(InputStream in) {
		// Requires setBitmaps first, since the list is not created here. The new bitmap's index is
		// the list size before the add.
		bitmaps.add(BitmapFactory.decodeStream(in));
	}

	// Designate a list of font typical faces, maintains consistency
	// within the way fonts are setup and used through the game
	public void setTypefaces(Typeface[] faces) {
		this.typeFaces = faces;
	}

	// sets the specified variables for class scoped use
	public void setAudio(List<MediaPlayer> audList, SoundPool sp, List<Integer> sndIdList, Vibrator vibra) {
		// Audio must be handed over before playSound, playMusic or pauseMusic are used, since they
		// read these fields without null checks.
		musicPlayers = audList;
		soundPool = sp;
		soundIds = sndIdList;
		vibrator = vibra;
		
		// sound and vibration are ON by default
		// music playback is OFF by default
		soundEnabled = true;
		audioReady = true;
		vibrationEnabled = true;
		musicPlaying = false;
	}

	// set sound feature by boolean value
	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	// set vibration feature by boolean value
	public void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}
	
	public boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	// set music playing state by boolean
	public void setMusicPlaying(boolean playing) {
		musicPlaying = playing;
	}

	public boolean isMusicPlaying() {
		return musicPlaying;
	}

	// drawBitmapRaw ...
	public void drawBitmapRaw(Canvas canvas, Bitmap btm, float btmX, float btmY, 
			float degrees, float scaleX, float scaleY, boolean flipHorizontal) {
		
	    Matrix m = new Matrix();        
	    
	    if(flipHorizontal) {
	     
	       // Flip path: scale about the bitmap centre, then mirror horizontally about the same
	       // centre. The pivot uses integer halves, so a 65 px wide bitmap pivots at 32.
	       m.preScale(scaleX,scaleY, btm.getWidth()/2, btm.getHeight()/2);        
           m.postScale(-1.0f,1.0f,btm.getWidth()/2,btm.getHeight()/2);
        }
	    else {
	    	// Without a flip the scale is about the top-left corner, not the centre.
	    	m.postScale(scaleX, scaleY);        
	    }	    	    
	            
	    // Rotates about the bitmap's centre. Translation comes last so btmX, btmY move the already
	    // scaled and rotated image.
	    m.postRotate(degrees, btm.getWidth()/2, btm.getHeight()/2);
	    m.postTranslate(btmX,btmY);     // setup in the same order as transformation pipeline
	    
	    canvas.drawBitmap(btm, m, null);        
	}    
	
	// draws a bitmap by index with scale, optional horizontal flip, rotation and translation
	public void drawBitmapTransformed(Canvas canvas, int btmId, float btmX, float btmY, 
			float degrees, float scaleX, float scaleY, boolean flipHorizontal) {
		
	    Matrix m = new Matrix();        
	    
	    if(flipHorizontal) {
	     
	       m.preScale(scaleX,scaleY, bitmaps.get(btmId).getWidth()/2, bitmaps.get(btmId).getHeight()/2);        
           m.postScale(-1.0f,1.0f,bitmaps.get(btmId).getWidth()/2,bitmaps.get(btmId).getHeight()/2);
        }
	    else {
	    	m.postScale(scaleX, scaleY);        
	    }	    	    
	            
	    m.postRotate(degrees, bitmaps.get(btmId).getWidth()/2,bitmaps.get(btmId).getHeight()/2);
	    m.postTranslate(btmX,btmY);     // setup in the same order as transformation pipeline
	    
	    canvas.drawBitmap(bitmaps.get(btmId), m, null);        
	}    
            
	// draws the given frame of a sprite sheet at (x, y)
	public void drawFrame(Canvas canvas, int btmId, int x, int y, int rowId) {

		// btmId picks both the sprite sheet and the bitmap, and rowId picks the frame within it.
		// The frame is copied at its own size, without scaling.
		int rowX = frames.get(btmId).frames.get(rowId).frameX, rowY = frames.get(btmId).frames.get(rowId).frameY,
				rowW = frames.get(btmId).frames.get(rowId).frameW, rowH = frames.get(btmId).frames.get(rowId).frameH;

		Rect src = new Rect(rowX, rowY, rowX + rowW, rowY + rowH);
		Rect dst = new Rect(x, y, x + rowW, y + rowH);

		canvas.drawBitmap(bitmaps.get(btmId), src, dst, null);

	}    

	// draws the column-th cell of the sheet, sized like its first frame
	public void drawFrameColumn(Canvas canvas, int btmId, int columnId, int x, int y, int animFrame) {

		// The cell x is frame 0's width times columnId, and y, width and height come from frame 0.
		// With frameW 40 and columnId 3, the source spans x 120 to 160.
		int rowX = (frames.get(btmId).frames.get(0).frameW*columnId), rowY = frames.get(btmId).frames.get(0).frameY, 
				rowW = frames.get(btmId).frames.get(0).frameW, rowH = frames.get(btmId).frames.get(0).frameH;

		Rect src = new Rect(rowX, rowY, rowX + rowW, rowY + rowH);
		Rect dst = new Rect(x, y, x + rowW, y + rowH);

		canvas.drawBitmap(bitmaps.get(btmId), src, dst, null);

	}    
    
	// read SPrite xml file
	public void loadFrames(InputStream in) {

		// On any parse failure the trace is printed and frames keeps its previous value, which is
		// null before the first successful load.
		try {

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();

			// Create a new ContentHandler and apply it to the XML-Reader
			SpriteSheetParser frameParser = new SpriteSheetParser();
			xr.setContentHandler(frameParser);            

			// Parse the xml-data from the stream
			xr.parse(new InputSource(in));

			// Parsing has finished.
			this.frames = frameParser.getSprites();
		}
		
		catch (Exception e) {

			e.printStackTrace();
		}
	}
    
	// names parsed by FontParser
	public List<String> readFontNames(InputStream in) {

		// The list is filled only after a full parse, so a parse failure returns an empty list.
		// Names keep document order.
		List<String> strList = new ArrayList<String>();

		try {

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();

			// Create a new ContentHandler and apply it to the XML-Reader
			FontParser fontChunk = new FontParser();        
			xr.setContentHandler(fontChunk);            

			// Parse the xml-data from the stream
			xr.parse(new InputSource(in));

			// Parsing has finished.
			for (Font font : fontChunk.getFonts()) {

				strList.add(font.name);    		

			}
		}

		catch (Exception e) {

			e.printStackTrace();
		} 

		return strList;
	}

	// names parsed by ImageNameParser
	public List<String> readImageNames(InputStream in) {

		List<String> strList = new ArrayList<String>();

		try {

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();

			// Create a new ContentHandler and apply it to the XML-Reader
			ImageNameParser imgParser = new ImageNameParser();        
			xr.setContentHandler(imgParser);            

			// Parse the xml-data from the stream
			xr.parse(new InputSource(in));

			// Parsing has finished.
			for (ImageRef img : imgParser.getImages()) {

				strList.add(img.name);   		
			}
		}

		catch (Exception e) {

			e.printStackTrace();
		} 

		return strList;
	}

	// names parsed by SoundParser
	public List<String> readSoundNames(InputStream in) {

		List<String> strList = new ArrayList<String>();

		try {

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();

			// Create a new ContentHandler and apply it to the XML-Reader
			SoundParser sndParser = new SoundParser();        
			xr.setContentHandler(sndParser);            

			// Parse the xml-data from the stream
			xr.parse(new InputSource(in));

			// Parsing has finished.
			for (SoundRef sound : sndParser.getSounds()) {

				strList.add(sound.name);   		
			}
		}

		catch (Exception e) {

			e.printStackTrace();
		} 

		return strList;
	}
	    
	// draws the lines of the last wrapText call
	public void drawCenteredLines(Canvas canvas, Paint txtPaintBox, int txtEdgeLeft, 
			int txtEdgeYPos, int txtEdgeRight, int bannerYGap, int bannerMode) {

		int left = txtEdgeLeft, top = txtEdgeYPos, right = txtEdgeRight;
		// Draws the lines left by the last wrapText call. Before any wrap, lines is null.
		Iterator<String> i = lines.iterator();    
		String strChunk = "";

		while( i.hasNext() ) {

			strChunk = i.next();

			// mode 4 centres each line horizontally
			if(bannerMode == 4) {

				// With txtEdgeLeft 20, right 300 and a text width of 100: 10 + 160 - 50 gives left
				// 120.
				left = (txtEdgeLeft/2) + ((txtEdgeLeft+right)/2) - (measureText(strChunk,txtPaintBox)/2);
			}
			else {

				left = txtEdgeLeft;
			}

			// draw the line at its base location
			drawTextAt(strChunk,txtPaintBox,canvas,left,top);

			// advance line canvas top position
			top+=textHeight("A",txtPaintBox)+bannerYGap;						
		}

	}

	// font line spacing
	public int lineHeight(Paint txtPaintBox) {

		return (int)txtPaintBox.getFontSpacing();
	}

	// measureText ...
	public int measureText(String strChunk, Paint strPaintBox) {

		return (int)strPaintBox.measureText(strChunk);
	}

	// lineCount
	public int lineCount() {

		return lines.size();
	}

	// getBitmapWidth
	public int getBitmapWidth(int btmId) {

		return bitmaps.get(btmId).getWidth();
	}

	// getBitmapHeight
	public int getBitmapHeight(int btmId) {

		return bitmaps.get(btmId).getHeight();
	}

	// widthRatio - return ratio of required width to bitmap width
	public float widthRatio(int btmId, float reqWidth) {

		// The factor to pass as a scale to reach reqWidth. For example, reqWidth 120 over a width
		// of 80 gives 1.5.
		return reqWidth/bitmaps.get(btmId).getWidth();
	}    
    
	// heightRatio - return ratio of required height to bitmap height
	public float heightRatio(int btmId, float reqHeight) {

		return reqHeight/bitmaps.get(btmId).getHeight();
	}    
    
	// frameWidth 
	public int frameWidth(int fNo, int sheetNo) {

		return frames.get(sheetNo).frames.get(fNo).frameW;
	}    
    
	// frameHeight 
	public int frameHeight(int fNo, int sheetNo) {

		return frames.get(sheetNo).frames.get(fNo).frameH;
	}    
	    
	// getFrameCount - return number of available frames
	public int getFrameCount(int sheetNo) {

		return frames.get(sheetNo).frameCount;
	}    
    
	// drawTextAt ...
	public void drawTextAt(String strChunk, Paint strPaintBox, Canvas canvas, int x, int y) {

		canvas.drawText(strChunk, x, y, strPaintBox);
	}

	// textHeight ...
	public int textHeight(String string, Paint strPaintBox) {

		Rect textBounds = new Rect();  
		// These are the tight bounds of the drawn glyphs, not the font's ascent to descent.
		strPaintBox.getTextBounds(string, 0, string.length(), textBounds);  

		// height of the string's bounds
		return textBounds.height();
	}            

	public Paint preparePaintByIndex(int color, int textSize, int typeFaceId) {

		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(typeFaces[typeFaceId]);
		return paint;
	}

	public Paint preparePaint(int color, int textSize, Typeface facer) {

		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(facer);
		return paint;
	}

	// replaces the first occurrence of marker in text with replacement
	public String replaceChar(String text, String replacement, char marker) {

		// Only the first marker is replaced, and the marker must be present. If indexOf returns
		// -1, substring throws. For example, "Score #" with "42" and '#' gives "Score 42".
		String head = text.substring(0, text.indexOf(marker));
		String tail = text.substring(text.indexOf(marker) + 1, text.length());
		return head + replacement + tail;
	}

	// wrapText ... splits text into lines at '|' or at spaces to fit boxWidth
	public void wrapText(String strChunk, Paint strPaintBox, int boxWidth) {

		// A '|' forces a line break. Other lines break at the last space whose preceding text is
		// narrower than boxWidth. A null input leaves lines unchanged.
		if(strChunk != null) {

			Vector<String> strList = new Vector<String>();
			int i = 0, y = 0, t = 0;

			while(strChunk.length() != 0) {

				t = strChunk.indexOf('|');

				// A forced break is taken only when the text before it fits. Otherwise the
				// width-based split below handles this chunk.
				if(t != -1 && measureText(strChunk.substring(0,t),strPaintBox) < boxWidth) {

					strList.addElement(strChunk.substring(0,t));

					if(t < strChunk.length()-1) {

						strChunk = strChunk.substring(t+1);
					}
					else {

						strChunk = "";
					}

					continue;
				}

				// check if all will fit without line breaks
				if(measureText(strChunk,strPaintBox) < boxWidth) {

					// check for carraige return
					t = strChunk.indexOf('|');                

					// no carraige return
					if(t == -1) {

						strList.addElement(strChunk);
						strChunk = "";
						continue;
					}

					// found next cariage return
					strList.addElement(strChunk.substring(0,t));

					if(t < strChunk.length()-1) {

						strChunk = strChunk.substring(t+1);
					}
					else {

						strChunk = "";
					}

					continue;
				}

				// search spaces from the start of the text
				i = 0;

				while(true) {             

					// found a space, get text up to prev space
					y = strChunk.indexOf(' ',i+1);

					// couldn't find space, keep prev space
					if(y == -1) {

						break;
					}

					// found wide enough break, keep prev space
					if(measureText(strChunk.substring(0,y),strPaintBox) >= boxWidth) {

						break;
					}

					i = y;
				}

				// no space fits: the first word takes a line of its own
				if(i == 0) {
					i = (y == -1) ? strChunk.length() : y;
				}

				// break at the last space that fits
				strList.addElement(strChunk.substring(0,i));                       
				// Skips the break space itself.
				strChunk = strChunk.substring(Math.min(i+1, strChunk.length()));
				strChunk = strChunk.trim();
			}

			// Swapped in only after the whole text is wrapped, so readers never see a partial
			// list.
			lines = strList;
		}
	} // END OF - wrapText ...

	public Bitmap getBitmap(int id) {
		
		return bitmaps.get(id);
	}
	
	//*********************************** game ambience effects	************************************/

	// play sound while it is enabled
	public void playSound(int sndId) {              

		if(soundEnabled) {

			// sndId indexes soundIds, not the pool. The arguments are left volume 1, right volume
			// 0.3, priority 1, no loop and normal rate.
			soundPool.play(soundIds.get(sndId), 1f, 0.3f, 1, 0, 1f);
		}
	}    
    
	public void playMusic(final int audId) {

		try {

			// A call while a track plays is ignored, even with a different audId.
			if(soundEnabled && !musicPlaying) {

				musicPlaying = true;

				// enable looping, setup and start play  
				musicPlayer = musicPlayers.get(audId);
				musicPlayer.setLooping(true);        
				musicPlayer.setVolume(0.4f, 0.1f);	
				musicPlayer.start();
			}
		}
		catch (Exception e) {

			e.printStackTrace();
		}
	}    
    
	public void pauseMusic() {

		if(musicPlaying) {

			// Rewinding makes the next playMusic start the track from the beginning.
			musicPlayer.pause();        
			musicPlayer.seekTo(0);        
			musicPlaying = false;
		}
	}    

}
