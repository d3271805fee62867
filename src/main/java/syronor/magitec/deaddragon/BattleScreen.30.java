package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;

class BattleScreen extends BasePanel implements Runnable {
	int screenWidth;
	int screenHeight;
	boolean dirty3;
	String leaderName;
	int retryCount;
	Point touchPoint=new Point();
	Point cursor=new Point();
	byte[] buffer=new byte[3];
	short comboCount=-1;
	short lastKey2=-1;
	short equipSlot3=-1;
	short attackBonus;
	short counterB;
	short atkPower;
	short cooldown3;
	short speed;
	boolean dirty2;
	byte[] flagBits;
	short[] charFrames;
	short mapWidth;
	short mapHeight;
	short defaultTile;
	short[] stats;
	byte collision;
	short cameraX;
	short cameraY;
	byte partySize;
	short[][] objects;
	int[][] unitStats2;
	int[] cards;
	byte[][][] dialogData;
	int[] skillLevels;
	byte[] equipment;
	short[][] baseStats2;
	byte[][][] actionPlan;
	byte[][] actionFlags;
	int[][] actionDamage;
	byte animIndex;
	boolean palColorFlag;
	boolean autoBattle;
	boolean fastMode;
	boolean blocked;
	byte chapter;
	short[][] itemTable2;
	byte[][] keyMap;
	String[][] itemNames;
	int gold2;
	int battleCount;
	String[][] labelRows;
	int[][] charStats;
	short[] equipIds;
	boolean freshStart;
	String[] unitNames2;
	String[] strings;
	boolean finished3;
	boolean bossFlag2;

	// Reads save slot index+3. With load set, only the slot's summary goes into charStats and
	// labelRows; otherwise the whole saved game state is restored into the fields.
	void readRecord(int index, boolean load) {
		// Slot files are offset by 3 from the index. A fixed 20800-byte block is read, and all
		// offsets below assume that layout.
		byte[] data=loadSaveData(index+3, 0, 20800);
		if(load) {
			// Byte 0 is the slot's first stat. A value of 0 means nothing more of the summary is
			// read.
			charStats[index][0]=(data[0]&0xFF);
			if(charStats[index][0]>0) {
				int nameId=(data[204]&0xFF)|((data[205]&0xFF)<<8);

				int textId=(data[284]&0xFF)|((data[285]&0xFF)<<8);
				// Text id 162 uses strings[128] instead of an entry from itemNames[15].
				if(textId==162)
					labelRows[index][1]=strings[128];
				else
					labelRows[index][1]=itemNames[15][textId];
				// Byte 286 is the name length and the name bytes start at 287. A length above 127
				// is negative as a Java byte.
				labelRows[index][0]=new String(data, 287, data[286]);
				for(int slot=0;slot<5;slot++) {
					// Five records of 505 bytes each, all little-endian. For example, slot 2
					// starts at 287+2*505=1297, with ints read at +0, +76 and +80.
					int base=287+slot*505;

					charStats[index][slot+11]=(data[base]&0xFF)|((data[base+1]&0xFF)<<8)|((data[base+2]&0xFF)<<16)|((data[base+3]&0xFF)<<24);
					int off=base+76;
					charStats[index][slot+6]=(data[off]&0xFF)|((data[off+1]&0xFF)<<8)|((data[off+2]&0xFF)<<16)|((data[off+3]&0xFF)<<24);
					off+=4;
					charStats[index][slot+1]=(data[off]&0xFF)|((data[off+1]&0xFF)<<8)|((data[off+2]&0xFF)<<16)|((data[off+3]&0xFF)<<24);
				}
				// Bytes 2812..2814 fill columns 16..18, then an int at 2815 fills column 21.
				int pos=2812;
				for(int j=0;j<3;j++) {
					charStats[index][j+16]=(data[pos++]&0xFF);
				}
				charStats[index][21]=(data[pos]&0xFF)|((data[pos+1]&0xFF)<<8)|((data[pos+2]&0xFF)<<16)|((data[pos+3]&0xFF)<<24);
				pos=2823;
				for(int i=0;i<211;i++) {

					pos+=4;
				}
				// No 0xFF mask here, so byte values above 127 are stored negative.
				charStats[index][19]=data[3704];
				onMessage(" m_bP_PalColor "+palColorFlag);
			}
		} else {
			collision=10;
			charStats[index][0]=(data[0]&0xFF);
			// The full restore reads the data strictly in sequence. The field order must match the
			// writer exactly, or every later value shifts.
			int pos=1;
			byte leadIndex=(byte)(data[pos++]&0xFF);
			for(int i=0;i<200;i++) {
				flagBits[i]=data[pos++];
			}
			for(int i=0;i<40;i++) {
				charFrames[i]=(short)((data[pos]&0xFF)|((data[pos+1]&0xFF)<<8));
				pos+=2;
			}
			int leaderIndex=(data[pos]&0xFF)|((data[pos+1]&0xFF)<<8);
			pos+=2;
			stats[1]=(short)((data[pos]&0xFF)|((data[pos+1]&0xFF)<<8));
			pos+=2;
			partySize=data[pos++];
			int p=pos;
			for(int i1=0;i1<5;i1++) {
				for(int i2=0;i2<52;i2++) {
					unitStats2[i1][i2]=(data[p]&0xFF)|((data[p+1]&0xFF)<<8)|((data[p+2]&0xFF)<<16)|((data[p+3]&0xFF)<<24);
					p+=4;
				}
				for(int i2=0;i2<6;i2++) {
					baseStats2[i1][i2]=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
					p+=2;
				}
				for(int i2=0;i2<6;i2++) {
					for(int i=0;i<40;i++) {
						actionPlan[i1][i2][i]=(byte)(data[p]&0xFF);
						p+=1;
					}
				}
				for(int i=0;i<9;i++) {
					actionFlags[i1][i]=(byte)(data[p]&0xFF);
					p+=1;
				}
				for(int i=0;i<9;i++) {
					actionDamage[i1][i]=(data[p]&0xFF)|((data[p+1]&0xFF)<<8)|((data[p+2]&0xFF)<<16)|((data[p+3]&0xFF)<<24);
					p+=4;
				}
			}
			for(int i2=0;i2<3;i2++) {
				buffer[i2]=(byte)(data[p]&0xFF);
				p+=1;
			}
			gold2=(data[p]&0xFF)|((data[p+1]&0xFF)<<8)|((data[p+2]&0xFF)<<16)|((data[p+3]&0xFF)<<24);
			p+=4;
			battleCount=(data[p]&0xFF)|((data[p+1]&0xFF)<<8)|((data[p+2]&0xFF)<<16)|((data[p+3]&0xFF)<<24);
			p+=4;
			for(int i=0;i<211;i++) {
				itemTable2[i][0]=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
				p+=2;
			}
			for(int i=0;i<211;i++) {
				itemTable2[i][1]=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
				p+=2;
			}
			for(int i=0;i<18;i++) {
				keyMap[i][0]=(byte)(data[p]&0xFF);
				p+=1;
			}
			for(int i=0;i<18;i++) {
				keyMap[i][1]=(byte)(data[p]&0xFF);
				p+=1;
			}
			// One byte is skipped without being read.
			p+=1;
			autoBattle=data[p++]!=0;
			// A single byte packs four flags in bits 0..3.
			freshStart=(data[p]&1)!=0;
			fastMode=(data[p]&2)!=0;
			blocked=(data[p]&4)!=0;
			if(blocked) {

				chapter=24;
			} else {
				chapter=0;
			}
			bossFlag2=(data[p]&8)!=0;
			if(bossFlag2) {

				loadResource(0,2,25);
			}
			p+=1;
			attackBonus=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
			p+=2;
			counterB=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
			p+=2;
			atkPower=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
			p+=2;
			cooldown3=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
			p+=2;
			speed=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
			p+=2;
			for(int i=0;i<5;i++) {
				// Each string is length-prefixed by one signed byte.
				unitNames2[i]=new String(data, p+1, data[p]);
				p+=data[p]+1;
			}
			leaderName=new String(data, p+1, data[p]);
			p+=data[p]+1;
			for(int i=0;i<5;i++) {
				equipIds[i]=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
				p+=2;
			}
			animIndex=data[p++];
			comboCount=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
			p+=2;
			lastKey2=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
			p+=2;
			equipSlot3=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
			p+=2;
			// All 500 object slots are first marked empty at column 1. Only the listed ones are
			// rebuilt, and those indices are one byte, so only 0..255 can be restored.
			for(int i=0;i<500;i++) {
				objects[i][1]=-1;
			}
			pos=(data[p]&0xFF)|((data[p+1]&0xFF)<<8);
			p+=2;
			for(int i=0;i<pos;i++) {
				int i2=(data[p++]&0xFF);
				objects[i2]=new short[35];
				objects[i2][1]=-1;
				for(int j=0;j<35;j++) {
					// These eight columns are 16-bit and the other 27 are bytes, so each record is
					// 8*2+27=43 bytes.
					switch(j) {
						case 12:
						case 11:
						case 8:
						case 7:
						case 26:
						case 25:
						case 3:
						case 2:
							objects[i2][j]=(short)((data[p]&0xFF)|((data[p+1]&0xFF)<<8));
							p+=2;
							break;
						default:
							objects[i2][j]=(short)(data[p++]&0xFF);
							break;
					}
				}
			}
			onMessage("成長EP n "+p);
			for(int i2=0;i2<5;i2++) {
				for(int i3=0;i3<13;i3++) {
					skillLevels[i2*13+i3]=(data[p]&0xFF)|((data[p+1]&0xFF)<<8)|((data[p+2]&0xFF)<<16)|((data[p+3]&0xFF)<<24);
					p+=4;
				}
			}
			onMessage("パネル n "+p);
			for(int i=0;i<3;i++) {
				equipment[i]=data[p++];
			}
			onMessage("ルインキャラクターステータス "+p);
			for(int i=0;i<468;i++) {
				cards[i]=(data[p]&0xFF)|((data[p+1]&0xFF)<<8)|((data[p+2]&0xFF)<<16)|((data[p+3]&0xFF)<<24);
				p+=4;
			}
			for(int i1=0;i1<9;i1++) {
				for(int i2=0;i2<6;i2++) {
					for(int i3=0;i3<40;i3++) {
						dialogData[i1][i2][i3]=(byte)(data[p]&0xFF);
						p+=1;
					}
				}
			}
			stats[0]=-1;

			// Map 162 rebuilds its scene and places object 0 at (480,64) instead of loading a map
			// resource.
			if(stats[1]==162&&stats[1]==162) {
				loadScene(false);

				for(int obj=2;obj<500;obj++) {
					objects[obj][1]=-1;
				}
				loadScene(true);

				objects[0][2]=480;
				objects[0][3]=64;
			} else {
				loadResource(1,stats[1],0);
				setParam(0,leadIndex,0);
			}

			loadResource(0,0,defaultTile);
			// Centers on object 0. For example, with screenWidth 240 and x 480, cameraX is
			// 480-112=368.
			cameraX=(short)(objects[0][2]-(screenWidth/2-8));
			cameraY=(short)(objects[0][3]-(screenHeight/2-16));
			// On any nonzero map the camera is clamped to 0..size-240 using 16-pixel tiles. On map
			// 0, negative values wrap instead, so -40 with mapWidth 64 gives 984.
			if(stats[1]!=0) {
				if(cameraX<0) cameraX=0;
				if(cameraY<0) cameraY=0;
				if(cameraY<0) cameraY=0;
				if(cameraY>mapHeight*16-240) cameraY=(short)(mapHeight*16-240);

				if(cameraX<0) cameraX=0;
				if(cameraX>mapWidth*16-240) cameraX=(short)(mapWidth*16-240);
			} else {
				if(cameraX<0) cameraX=(short)(mapWidth*16+cameraX);
				if(cameraY<0) cameraY=(short)(mapHeight*16+cameraY);
			}
			// This overwrites the names read earlier with names looked up from unitStats2 column
			// 19.
			for(int i=0;i<5;i++) {
				unitNames2[i]=itemNames[14][unitStats2[i][19]];
			}
		}
	}
}
