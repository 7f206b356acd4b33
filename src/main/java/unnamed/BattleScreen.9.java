package unnamed;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen{
	public Player player;
	public byte hasEnemy=1;
	public byte j2000;
	public byte playerSide=0;
	public static int menuState=1;
	private byte battleMode=0;
	private byte activeCount;
	private Image[] battleImages;
	public byte messageTimer;
	public ActionMenu[] actionMenus=new ActionMenu[2];
	public ActionMenu[] battleSprites=new ActionMenu[6];
	//敌人编号和等级
	public byte[][] extraData;
	private byte[] animIndex=new byte[2];
	private byte[] animTick=new byte[2];
	public byte[] heroData;
	public byte[][] mapLayerData;
	public byte[] enemyTypes;
	public byte introDone=0;
	public byte attackCount=0;
	public byte[][] learnable;
	public byte[] costs;
	//每个精灵7个
	public short[][] statTable;
	public Hero playerUnit;	//玩家精灵
	public Hero enemyUnit;	//敌方精灵
	public Hero activeHero;
	public Hero defender;
	public byte attempts;
	public byte[] baseValues;
	public StringBuffer[] labels;
	private byte[] hitMarks=new byte[9];
	private byte[][] bonusRules;
	private byte[][] counterRules;
	public Image[] iconImages;
	public byte cursorTile=(byte)-124;
	private Image[] menuIcons;
	private String[][] labelTable;
	private int menuCount=0;
	private String buttonLabel;

	/**
	 * 画面初期化
	 */
	public final void initBattle(){
		extraData=(byte[][])null;
		extraData=new byte[1][2];
		fillEntry(extraData[0],-1,0);
		//播放战斗背景乐
		Audio.getInstance().setTrack(6);
		Audio.getInstance().play(true);
		resetBattle2();
	}

	private void initMenuLabels(){
		actionLabels=new String[]{"tấn công","Đạo cụ","Vật nuôi","Cửa hàng","Chạy trốn"};
		menuState=-31;
		battleMode=playerSide==1?(byte)2:(byte)1;
	}

	private void resetTeams(int teamMode){
		menuState=-31;
		battleMode=teamMode==1?(byte)2:(byte)1;
		setPlayerSide(teamMode);
		// Skill sorting only runs when the player acts.
		if(teamMode==1)
			sortUnitSlots(playerUnit.current());
		applyMatchup(playerUnit,playerUnit.current(),enemyUnit.current());
		applyMatchup(enemyUnit,enemyUnit.current(),playerUnit.current());
	}

	//技能栏从大到小排序，hitMarks[8]为有效数量
	public final void sortUnitSlots(Pet pet){
		hitMarks[8]=0;
		for(byte i=7;i>-1;i--){
			hitMarks[i]=pet.attrs[8+i];
			if(hitMarks[i]!=-1)
				hitMarks[8]++;
		}

		for(byte i=1;i<8;i++)
			for(byte j=i;j>0 && hitMarks[j]>hitMarks[j-1];j--){
				byte temp=hitMarks[j];
				hitMarks[j]=hitMarks[j-1];
				hitMarks[j-1]=temp;
			}
	}

	private void loadBattleSprite(int type){
		// Sprites are cached per type and loaded only once.
		if(null!=battleSprites[type])
			return;
		String path="data/battle/s"+type;
		battleSprites[type]=GameUi.getInstance().loadAnimation(path,false);
	}

	public final void loadNpcSprite(int npcType,int v,int slot){
		String path="data/npc"+npcType+"/"+v;
		boolean flag=true;
		if(npcType==2)
			flag=isAvailable(v);
		// An existing slot object is reloaded in place rather than replaced.
		if(null==actionMenus[slot])
			actionMenus[slot]=GameUi.getInstance().loadAnimation(path,flag);
		else
			GameUi.getInstance().reloadAnimation(actionMenus[slot],path,flag);
	}

	//重置战斗
	public final void resetBattle2(){
		introDone=0;
		attackCount=0;
		j2000=0;
		battleStep=0;
		costs=null;
		// costs[0] is the entry count, and entries start at index 1, hence the extra element.
		costs=new byte[maxBattlers+1];
		learnable=(byte[][])null;
		learnable=new byte[maxBattlers][2];

		statTable=(short[][])null;
		statTable=new short[pets.length][7];
		playerUnit=new Hero(pets);
		buildEnemyTeam();
		for(byte i=0;i<petCount;i++){
			pets[i].status=7;
			pets[i].counter=0;
			// attrs[1] keeps the original team index, so the id follows the pet through swaps.
			pets[i].attrs[1]=i;
			statTable[i][6]=(short)pets[i].attrs[2];
		}
		//第一只存活的精灵出战
		for(byte i=0;i<petCount;i++){
			if(pets[i].vitals[0] <=0)
				continue;
			costs[++costs[0]]=pets[i].attrs[1];
			// The first living pet is swapped into slot 0 so current() starts with it.
			if(i!=0)
				swapPets(pets[i],pets[0]);
			break;
		}
		if(null==battleImages){
			battleImages=GameUi.getInstance().loadImages(7,"data/brow/e");
		}
		player.cursor.action=15;
		menuState=-30;
		hasEnemy=-1;
		new Transition(this,1);
	}

	public final void reloadTeams(){
		//回收内存
		System.gc();
		roundState[3]=roundState[2]=roundState[1]=roundState[0]=0;
		applyTeamStance(enemyUnit,enemyUnit.current());
		applyTeamStance(playerUnit,playerUnit.current());
		resetUnits();
		setupPlayerTurn();
	}

	private void applyTeamStance(Hero hero,Pet pet){
		// The map default is applied first, and the first trait from 43 to 47 overrides it with
		// terrain 0 to 4.
		if(enemyTypes.length!=0)
			hero.terrain=enemyTypes[0];
		for(byte i=0;i<5;i++){
			if(pet.hasTrait(i+43)){
				hero.terrain=i;
				return;
			}
		}
	}

	private boolean isAlive(Pet pet){
		if(!pet.hasEffect(0))
			return true;
		return false;
	}

	//地图类型
	public final void setMapType(int type){
		activeCount=(byte)type;
	}

	private void buildEnemyTeam(){
		Pet[] ms=new Pet[extraData.length];
		for(int i=0;i<extraData.length;i++) {
			// The lead pet's trait 39 is passed to every enemy. Map types 0 and 3 also read
			// columns 2 to 4 of each row.
			ms[i]=new Pet(this,extraData[i][0],extraData[i][1],pets[0].hasTrait(39)?1:0);//编号 等级
			if(activeCount==3 || activeCount==0){
				if(ms[i].attrs[3]==-1)
					ms[i].applyLevel(extraData[i][4]);
				else
					ms[i].applyStats(extraData[i][2],extraData[i][3],extraData[i][4]);
				ms[i].attach(this);
			}
			else
				ms[i].randomize(this,-1);
		}
		// Rows are consumed here, so every battle must set extraData again first.
		extraData=(byte[][])null;
		//全体敌人
		enemyUnit=new Hero(ms);
	}

	//读取地图数据
	public final void loadMapData(int mapId,boolean useMapFile){
		GameUi.getInstance().readPos=0;
		byte[] nums=GameUi.getInstance().readResource("data/map/"+(useMapFile?"m":"boss")+mapId+".d",-1);
		enemyTypes=GameUi.getInstance().readByteArray(nums);
		heroData=GameUi.getInstance().readByteArray(nums);
		mapLayerData=GameUi.getInstance().readByteMatrix(nums);
	}

	/**
	 * Row layout of enemyTypes: [0] terrain, [1] base level, [2] level spread, [3..] candidate
	 * types. Level is base plus random(spread+1). Passing -1 as the type picks both at random.
	 */
	public final void fillEntry(byte[] entry,int enemyType,int level){
		if(enemyType==-1){
			GameUi.getInstance();
			if(GameUi.random(100)<5 && enemyTypes.length>6)
				enemyType=6;
			else{
				GameUi.getInstance();
				enemyType=enemyTypes[GameUi.random(enemyTypes.length>6?3:enemyTypes.length-3)+3];
			}
			GameUi.getInstance();
			entry[1]=(byte)(GameUi.random(enemyTypes[2]+1)+enemyTypes[1]);
		}else
			entry[1]=(byte)level;
		entry[0]=(byte)enemyType;
	}

	/**
	 * Side 1 makes the player unit the attacker; any other value makes the enemy the attacker.
	 */
	public final void setPlayerSide(int newSide){
		playerSide=(byte)newSide;
		activeHero=(playerSide==1)?playerUnit:enemyUnit;
		defender=(playerSide==1)?enemyUnit:playerUnit;
	}

	//播放到最后一帧时返回true（不循环时）
	private boolean advanceFrame(int slot,int npcType,int v,boolean repeat){
		if(++animTick[slot]>=actionMenus[npcType].frameDuration(v,animIndex[slot],1)){
			animIndex[slot]++;
			animTick[slot]=0;
			if(!repeat && animIndex[slot]>=actionMenus[npcType].frameCount(v)){
				animIndex[slot]--;
				return true;
			}
		}
		return false;
	}

	public final void handleInput3(){
		// Any input restarts the page timer.
		MainApp.progress=0;

		// Paging with left and right only works in the return variant, wrapping through three
		// pages.
		if(GameUi.getInstance().isLeftPressed() && buttonLabel.equals("Trở về")){
			if(menuCount>0)
				menuCount--;
			else
				menuCount=2;
			GameUi.getInstance().clearKeys();
		}else if(GameUi.getInstance().isRightPressed() && buttonLabel.equals("Trở về")){
			if(menuCount<2)
				menuCount++;
			else
				menuCount=0;
			GameUi.getInstance().clearKeys();
		}else if(GameUi.getInstance().isConfirmPressed()){
			String url[]={"MA2010090600004","MA2009112700102","MA2010012000001"};
			String brand="Nokia";
			String t="Term";
			String series=MainApp.instance.getAppProperty(t);
			String mlpUrl="http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries" +
				"&resId="+url[menuCount]+"&chargeMethod=S&feeType=F&"+
				"brand="+brand+"&series="+series;
			MainApp.instance.wap(mlpUrl);
			// In the exit variant, confirming also closes the app after opening the link.
			if(buttonLabel.equals("rơi ra ngoài")){
				MainApp.quitting=true;
				MainApp.instance.destroyApp(true);
			}
		}
		else if(GameUi.getInstance().isBackPressed()){
			if(buttonLabel.equals("Trở về")){
				// Dropping the images and text lets loadTips build them again next time.
				menuIcons=null;
				labelTable=(String[][])null;
				menuCount=0;
				resetScreen();
			}else{
				MainApp.quitting=true;
				MainApp.instance.destroyApp(true);
			}
		}
		GameUi.getInstance().clearKeys();
	}

	//敌方选择技能
	private void chooseEnemyRows(){
		byte n=5;
		GameUi.getInstance();
		byte rand=(byte)GameUi.random(100);

		while(n>-1 && enemyUnit.current().attrs[8+n]==-1)
			n--;
		// n is one past the highest used slot among attrs[8..13]. Empty slots below it still
		// count.
		n++;//可用技能数
		if(activeCount!=4){
			byte count=0;
			GameUi.getInstance();
			byte rand2=(byte)GameUi.random(100);
			// Slots 6 and 7 fire only when their code is 27 (HP under 50%) or 28 (HP under 30%)
			// and the shared roll rand2 is under 30. count reaching 2 means neither fired.
			for(;count<2;count++){
				switch(enemyUnit.current().attrs[14+count]){
				case(byte)27:
					if(isHpBelow(enemyUnit.current(),50) && rand2<30)
						break;
					continue;
				case(byte)28:
					if(isHpBelow(enemyUnit.current(),30) && rand2<30)
						break;
					continue;
				default:
					continue;
				}
				enemyUnit.chosenSkill=(byte)(6+count);
				break;
			}
			if(count>1)
				switch(n){
				case 1:
					enemyUnit.chosenSkill=(byte)0;
					break;
				case 2:
					if(rand<20)
						enemyUnit.chosenSkill=(byte)0;
					else
						enemyUnit.chosenSkill=1;
					break;
				case 3:
					if(rand<5)
						enemyUnit.chosenSkill=(byte)0;
					else if(rand>40)
						enemyUnit.chosenSkill=2;
					else
						enemyUnit.chosenSkill=1;
					break;
				// With four slots, slot 0 is never picked. The odds are 15/25/60 for slots 1, 2
				// and 3.
				case 4:
					if(rand<15)
						enemyUnit.chosenSkill=1;
					else if(rand<40)
						enemyUnit.chosenSkill=2;
					else
						enemyUnit.chosenSkill=3;
					break;
				default:
					// Weights are 60/25/10/5, starting from the highest slot.
					if(rand<60)
						enemyUnit.chosenSkill=(byte)(n-1);
					else if(rand<85)
						enemyUnit.chosenSkill=(byte)(n-2);
					else if(rand<95)
						enemyUnit.chosenSkill=(byte)(n-3);
					else
						enemyUnit.chosenSkill=(byte)(n-4);
					break;
				}

		}else{
			switch(n){
			case 1:
				enemyUnit.chosenSkill=(byte)0;
				break;
			case 2:
				if(rand<65)
					enemyUnit.chosenSkill=(byte)1;
				else
					enemyUnit.chosenSkill=(byte)0;
				break;
			case 3:
				if(rand<45)
					enemyUnit.chosenSkill=(byte)2;
				else if(rand>75)
					enemyUnit.chosenSkill=1;
				else
					enemyUnit.chosenSkill=(byte)0;
				break;

			default:
				if(rand<45)
					enemyUnit.chosenSkill=(byte)(n-1);
				else if(rand<75)
					enemyUnit.chosenSkill=(byte)(n-2);
				else if(rand<95)
					enemyUnit.chosenSkill=(byte)(n-3);
				else
					enemyUnit.chosenSkill=(byte)(n-4);
				break;
			}
		}

		enemyUnit.chosenSkill=enemyUnit.current().attrs[enemyUnit.chosenSkill+8];
	}

	/**
	 * The threshold uses integer division. For example, attrs[2]=40 at 50 gives 20, and the check
	 * is strict.
	 */
	private boolean isHpBelow(Pet pet,int percentage){
		if(pet.vitals[0]<pet.attrs[2]*percentage/100)
			return true;

		return false;
	}

	/**
	 * Slot 0 always gets skill 25. The other slots are looked up by the category in attrs[3].
	 */
	private void lookupSkill(int skillSlot,int category){
		if(skillSlot==0)
			attempts=(byte)25;
		else
			attempts=counterRules[skillSlot-1][category];
	}

	/**
	 * 25 maps to slot 0. Ids below 25 map to slots 1..5 (12 gives 3). Ids above 25 look up
	 * baseValues[type-26].
	 */
	private int skillToSlot(int type){
		if(type==25)
			return 0;
		if(type<25)
			return type%5+1;
		return baseValues[type-25-1];
	}

	/**
	 * The percentage scaling from column 0 applies only to attrs[3]==4 with trait 35. For example,
	 * 20*150/100 gives 30.
	 */
	private int skillDamage(Pet pet,int skillSlot){
		byte damage=bonusRules[skillSlot][1];
		if(pet.attrs[3]==4 && pet.hasTrait(35))
			return damage*bonusRules[skillSlot][0]/100;
		return damage;
	}

	//按等级补全空的技能栏
	public final void fillSkillSlots(Pet pet){
		byte[] counter={0,7,14,21,28,35};

		attempts=(byte)-1;
		for(byte i=0;i<counter.length;i++)
			if(pet.attrs[8+i]==-1 && pet.attrs[2]>=counter[i]){
				lookupSkill(i,pet.attrs[3]);
				pet.attrs[8+i]=attempts;
			}
	}

	public final void drawHpBar(boolean showHp,int hp,int x,int y,int width){
		if(showHp)
			ScreenRenderer.getInstance().fillRect(5422575,0,0,240,320);
		graphics.setColor(0);
		graphics.fillRect(x,y+1,width,5);
		graphics.fillRect(x+1,y,width-2,7);
		graphics.setColor(15400191);
		// hp is scaled against 60. For a width of 64, hp 30 fills 30 of the 60 inner pixels.
		// Values above 60 overrun the frame.
		graphics.fillRect(x+2,y+1,(width-4)*hp/60,5);
		graphics.fillRect(x+1,y+2,(width-2)*hp/60,3);
		if(showHp){
			if(null!=Player.slots[1][0].image)
				player.drawAnimation(player.cursor,0,x+(width-4)*hp/60,y+10,5);
		}
	}

	public final void loadBrowIcons(){
		if(iconImages!=null)
			return;
		iconImages=GameUi.getInstance().loadImages(2,"data/brow/i");
	}

	public final void drawScrollIcons(int direction){
		ScreenRenderer.getInstance().drawImage(iconImages[0],cursorTile,320,36);
		ScreenRenderer.getInstance().drawImage(iconImages[1],240-cursorTile,320,40);
		byte state=(byte)0;
		// The icons only slide in on direction 0, while the UI is idle and no message is showing.
		if(direction==0 && (!GameUi.getInstance().busy && messageTimer==0))
			state=(byte)1;
		// The icons slide in to 0 at 4 pixels per call and back out to -124 at 10. The second icon
		// mirrors the first from the right edge.
		cursorTile=(byte)GameUi.getInstance().moveToward(cursorTile,state!=0?0:-124,state!=0?4:10,false);
	}

	public final void loadTips(boolean isMainApp){
		buttonLabel=isMainApp?"rơi ra ngoài":"Trở về";
		if(menuIcons==null){
			menuIcons=new Image[3];
			for(int i=0;i<menuIcons.length;i++)
				menuIcons[i]=GameUi.getInstance().loadImage("tuijian/"+i);
			String[][] str={
				{
				"Cuộc chiến đẫm máu khốc liệt của các vị thần đều nằm trong danh sách các vị thần điên loạn",
				"Vòng tròn vũ trụ, bánh xe nóng, vô song trên thế giới",
				"Súng bắn lửa cầm tay",
				"Trận chiến của các vị thần thể hiện sức mạnh",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)"
				},
				{
				"Khuyến nghị đặc biệt",
				"Tự tay chế tạo con quái vật của bạn",
				"Làm tan chảy vũ khí của bạn bằng chính tay của bạn",
				"Truyền thuyết về con quỷ tu luyện bất tử xuất hiện trên sân khấu",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)"
				},
				{
				"Khuyến nghị đặc biệt",
				"Thú cưng bí ẩn của con người",
				"Các cách khác nhau để có được",
				"Con vật cưng mới gây sốc! |",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)"
				},
			};
			String[][] str1={
				{
				"Cuộc chiến đẫm máu khốc liệt của các vị thần đều nằm trong danh sách các vị thần điên loạn",
				"Vòng tròn vũ trụ, bánh xe nóng, vô song trên thế giới",
				"Súng bắn lửa cầm tay",
				"Trận chiến của các vị thần thể hiện sức mạnh",
				},
				{
				"Con quái vật do chính tay bạn làm",
				"Thiết bị nấu chảy",
				"Truyền thuyết về những người bất tử luyện quỷ đang trên sân khấu!",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)",
				},
				{
				"Hơn một trăm vật nuôi khác nhau",
				"Pet Kingdom 4 Platinum là đây!",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)",
				}
			};
			labelTable=isMainApp?str:str1;
		}
	}

	//推荐画面，进度条走满后翻到下一页
	public final void drawTips(){
		graphics.setColor(0);
		graphics.fillRect(0,0,240,320);
		graphics.drawImage(menuIcons[menuCount],120,10,17);
		graphics.setColor(16777215);
		for(int i=0;i<labelTable[menuCount].length;i++)
			graphics.drawString(labelTable[menuCount][i],120,10+menuIcons[menuCount].getHeight()+i*20,17);
		graphics.setColor(16777215);
		graphics.drawRect(18,268,204,7);
		graphics.setColor(14614564);
		graphics.fillRect(20,271,MainApp.progress,3);
		if(buttonLabel.equals("Trở về")){
			String page=String.valueOf(menuCount+1)+"/"+String.valueOf(3);
			graphics.drawString(page,120,300,20);
			graphics.drawString("Tải xuống miễn phí",3,317,36);
			graphics.drawString(buttonLabel,237,317,40);
		}else{
			graphics.drawString("Tải xuống miễn phí",3,317,36);
			graphics.drawString(buttonLabel,237,317,40);
		}
		// At 3 per frame, a page turns after about 67 frames. The bar stays inside the 204-pixel
		// frame.
		MainApp.progress+=3;
		if(MainApp.progress>200){
			MainApp.progress=0;
			menuCount++;
			if(menuCount>2)
				menuCount=0;
		}
	}
}
