/*
 * A thread that starts itself in its constructor and, when built with mode tAnim, spends its whole
 * run inside the game's doAnim loop; any other mode makes run return at once. The class also holds
 * public integer codes in groups prefixed s, a and t, of which only tAnim is read here.
 */
package identity.bbs.towerdefense;

public final class AllThreads extends Thread {

	static public int sGru = 1;
	static public int sEnergy = 2;
	static public int sExit = 3;

	static public int sButton = 4;
	static public int sCase = 5;
	static public int sComputer = 6;
	static public int sCranck = 7;
	static public int sDoor = 8;
	static public int sElevator = 9;
	static public int sLift = 10;
	static public int sMagnet = 11;
	static public int sPlatform = 12;
	static public int sPress = 13;
	static public int sShocker = 14;
	static public int sStrip = 15;
	static public int sTap = 16;
	static public int sTeleport = 17;
	static public int sValve = 18;
	static public int sGun = 19;
	static public int sVector = 20;
	static public int sMinion = 21;

	static public int sArea = 22;
	static public int sBillboard = 23;

	static public int aTrigger = 1;	//  0b0001
	static public int aUnder = 2;	//  0b0010
	static public int aPush = 3; 	//  0b0011
	static public int aLean = 4;    //  0b0100
	static public int aFill = 5;    //  0b0101
	static public int aFire = 6;    //  0b0110
	static public int aBlock = 7; 	//  0b0111
	static public int aFreeze = 8;  //  0b1000
	static public int aShock = 9;   //  0b1001
	static public int aKill = 10;	//  0b1010

	static public int tAnim = 1;

	private  BBSGame  game;
	
	private int mode;
	
	/**
	 * start() is called after both fields are set, so run always sees the game reference and mode
	 * it was given.
	 */
	public AllThreads(BBSGame gameRef, int threadMode){
		game = gameRef; 
		mode = threadMode;
		start();
	}

	public void run(){
		if (mode == AllThreads.tAnim) {
			game.doAnim();
		}
	}

	public static void objectFactory(String[] lSet, BBSGame thisGame, int sideChar){

	}

}
