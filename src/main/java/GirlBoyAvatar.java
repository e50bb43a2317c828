/*
 * Keeps one avatar as an M3G scene graph built from 23 numbered selection slots, each holding a
 * model group, a tinted texture, a 2D layer image or only a recorded choice. Per-gender tables
 * built by loadPaths map a slot and option index to mesh, icon, mask and texture paths. The static
 * selection table records the chosen option of every slot for both genders, and SaveStorage can
 * replace it at start. getInstance builds the singleton, loads every selected part through
 * applySelection, then binds the parts to the body with loadAnimation. changeOption is the public
 * edit path: it rejects no-op choices, swaps groups under root through setPart, setFace,
 * setLayerImage or setGender, and records the choice with storeSelection. buildRequestUrl and
 * buildMailBody turn the current selection into query parameters and XML.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;

/**
 * Slots follow the case labels of changeOption: 0 gender, 1 animation, 2 music, 3 hair, 4 hair
 * color, 5 skin color, 6 face shape, 7 expression, 8 suit, 9 top, 10 bottom, 11 hat, 12 glove, 13
 * shoes, 14 glasses, 15 to 19 accessories, 20 background, 21 frame and 22 text bubble. The same
 * index picks the row in selection, partGroups, meshPaths, optionNames and iconPaths, so a new
 * slot has to be added at the same position in all of them.
 */
public final class GirlBoyAvatar {

	/**
	 * Created lazily by getInstance; later calls return this object whatever gender they pass.
	 */
	private static GirlBoyAvatar instance;
	/**
	 * Passed to every ModelLoader.applyAnimation call in this class, for the body's parts and for
	 * suit meshes alike, so all bindings share one controller.
	 */
	private AnimationController animController = new AnimationController();

	/**
	 * 面色色值
	 */
	private static int faceTints[] = { 0xffe4de, 0xeec3ad, 0xf5d4b2, 0xdb9e68,
			0xe8c694, 0xd0a88f, 0x573229, 0x516d3c };

	/**
	 * 发色色值
	 */
	private static int hairColors[] = { 0xeda21c, 0x674c3d, 0xfb6245, 0x032b56,
			0x622a06, 0xb6ab34, 0x293445, 0x427665, 0x361938, 0x65053f,
			0x242323, 0xbbb5b4 };

	/**
	 * 根节点
	 */
	private Group root;

	/**
	 * 各部件对应的组
	 */
	private Group partGroups[];

	/**
	 * 2D图层图片(部件20~22)
	 */
	private Image layerImages[];

	/**
	 * 各选项的图标,每项有原图和两种缩放尺寸
	 */
	private Image thumbnails[][];

	/**
	 * 各部件的选项个数
	 */
	private static int[] optionCounts;

	/**
	 * 各部件的资源
	 */
	private String meshPaths[][];

	/**
	 * 各部件的选项名称，用于UI上显示和URL上传递
	 */
	private String optionNames[][];

	/**
	 * 各部件的图标
	 */
	private String iconPaths[][];

	/**
	 * 虚拟人对自己造型的记录，用于保存
	 */
	public static int selection[][];

	public static byte[] rawData;

	/**
	 * 用于匹配资源路径的关键字
	 */
	private String[] partKeys;

	/**
	 * (各部件的)贴图mask对应的资源
	 */
	private String[][] maskPaths;

	/**
	 * 各部件对应的贴图资源
	 */
	private String[][] texturePaths;

	/**
	 * 各音乐对应的时长,单位秒
	 */
	private int[] durations = { 8, 1, 13, 12, 10, 6, 9, 1, 7, 6, 6, 7, 5, 1, 7,
			1, 5, 14 };

	/**
	 * 各套装对应的网格资源,每套最多两个
	 */
	private final String[][][] suitMeshPaths;

	/**
	 * Server names of the suit meshes, indexed like suitMeshPaths by gender and suit;
	 * buildRequestUrl emits skin, tex and color parameters for each non-null name. The girl's
	 * third suit row has a single entry, and the loop there goes by each row's own length.
	 */
	private final String[][][] suitNames;

	/**
	 * 当前套装的网格组
	 */
	private Group[] suitGroups;

	/**
	 * 各动作附带物件的名字
	 */
	private final String[] animNames;

	/**
	 * 各动作附带物件的资源
	 */
	private final String[] animPaths;

	/**
	 * 当前动作附带的物件
	 */
	private Group animGroup;

	static {
		// -1表示未选择,发色(4)和肤色(5)默认为0
		selection = new int[][] {
				{ -1, -1, -1, -1, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1, -1, -1, -1 },
				{ -1, -1, -1, -1, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1, -1, -1, -1 } };
	}

	/**
	 * Runs once, from getInstance. It fills the final lookup tables, sets gender and records it in
	 * slot 0, and only then tries SaveStorage, so a stored table, when the store opens, replaces
	 * the whole selection array including slot 0; otherwise the static defaults stay. root, the
	 * slot arrays and the path tables are built after that, and no part is loaded here:
	 * getInstance does that next.
	 */
	private GirlBoyAvatar(byte gender) {

		// Suit meshes per gender and suit. Index 0 is present in every suit and index 1 is null
		// unless the suit has a second mesh, which only the boy's third suit has; setPart(8) loads
		// each non-null entry into a two-element suitGroups.
		suitMeshPaths = new String[][][] {
				{ { "/girl/suit/FSet1-2.m3g", null },
						{ "/girl/suit/FSet2-2.m3g", null },
						{ "/girl/suit/FSet3-2.m3g", null } },
				{ { "/boy/suit/MSet1-2.m3g", null },
						{ "/boy/suit/MSet2-2.m3g", null },
						{ "/boy/suit/MSet3-2.m3g", "/boy/suit/MSet3-3.m3g" } } };

		// Prop object names, one per animation option (14, like meshPaths row 1); null means the
		// animation has no prop and buildRequestUrl leaves animation_obj out. The non-null
		// positions match the non-empty entries of animPaths.
		animNames = new String[] { null, "Ani2-1", null, "Ani4-1", "Ani5-1",
				"Ani7-1", null, "Ani9-1", null, null, "Ani12-1", "Ani13-1",
				null, null };

		suitNames = new String[][][] {
				{ { "FSet1-2", null }, { "FSet2-2", null }, { "FSet3-2" } },
				{ { "MSet1-2", null }, { "MSet2-2", null },
						{ "MSet3-2", "MSet3-3" } } };

		// Prop models per animation option, with an empty string for none. loadAnimation compares
		// entries with the "" literal by reference, which matches because both sides are string
		// literals and Java interns literals.
		animPaths = new String[] { "",
				"/action/Ani2-1.m3g",
				"", "/action/Ani4-1.m3g", "/action/Ani5-1.m3g",
				"/action/Ani7-1.m3g", "",
				"/action/Ani9-1.m3g", "", "", "/action/Ani12-1.m3g", "/action/Ani13-1.m3g", "",
				"" };

		// Each of the four helper objects is constructed with this instance and none is kept in a
		// field here.
		new RotatePositiveThread(this);

		new RotateNegativeThread(this);

		new TranslateForwardThread(this);

		new TranslateBackThread(this);

		this.gender = gender;
		// Slot 0 is not a per-gender slot, so this writes gender into both selection rows.
		storeSelection(0, gender);
		// When the record store opens, the saved table replaces the static defaults wholesale; it
		// has to keep the 2 by 23 layout, since every method indexes selection[gender][slot] up to
		// slot 22.
		if (SaveStorage.openStore()) {
			selection = SaveStorage.loadIntTable();
			printSelection();
			SaveStorage.closeStore();
		}

		root = new Group();
		// Indexed by slot number; entry 1 holds the body set by loadAnimation and other entries
		// hold part groups attached under root.
		partGroups = new Group[23];
		// Images for slots 20, 21 and 22, stored at index slot minus 20.
		layerImages = new Image[3];
		// Builds every gender-specific table (paths, names, icons, option counts, masks,
		// textures); nothing can be loaded before this.
		loadPaths(gender);
		// Substrings tested against resource paths by matchPartKeys; the position of the first key
		// found is the code returned for a path, so reordering or inserting keys changes the
		// codes.
		partKeys = new String[] { "AniKTV.m3g", "AniEnjoy", //
				"AniBirth", "AniGOGO", "MHairPay", "FHairPty", "nan_shendanzhuang",
				"nv shengdan", "FTopOpen", //
				"MLowBech", "FlowJean", "HatXmas", "HatCat", //
				"GlassSun", "ChaSanta", "EarLocal", "NekPearl", "WingAngl", //
				"BackOfic", "BackStre", "FramPray", "LighNeon", "AniMyflo", "Anibust",//
				"MHairSnj", "FHairNmi", "MTopHcol", "MLowMagu", //
				"HatSkr", "HatBull", "MShoeArm", "FShoeHig", //
				"ChaModel", "EarCirle", "NekLove", "WingDead", "TailRobi", //
				"Backlcy", "FramMeno", "AniSorry", "AniCCCut",//
				"MHairLfy", "FHairMai", "MTopNoam", "FTopCheo", "MLowCmf", //
				"FLowShor", "HatDevil", "MShoeTai", "FShoeBot", //
				"ChaSmoke", "EarStar", "NekBudl", "WingBatt", "TailCat", //
				"FramJail", "AniSless", "AniLove", "MHairSpi", "FHairRob",//
				"MTopLfy", "FTopCute", "MLowCapi", "FLowBfl", "HatGrass", //
				"MShoeToe", "FShoeCot", "ChaPimpl", "EarDamon", "NekTwin",//
				"WingBfy", "TailEvil", "FramChub", "AniDance", "AniTurn", "MHairFir", "FHairQue",//
				"nan_newyear", "nv_newyear", "FTopSail", "FLowRfl", "HatRabit",
				"HatCrown", "MShoeCnv", "FShoeMti", "WingLaye", "FramWind" };

	}

	/**
	 * True for slot 8, slots 11 to 19 except 13, and slots 20 to 22. For example 13 (shoes) and 9
	 * (top) give false, while 14 (glasses) and 21 (frame) give true.
	 */
	public static boolean isLayerSlot(int slot) {
		if ((slot >= 11 && slot <= 19 && slot != 13)
				|| (slot >= 20 && slot <= 22) || (slot == 8)) {
			return true;
		}
		return false;
	}

	/**
	 * Debug dump of both selection rows, one row per output line; each entry prints as the slot
	 * index, two spaces and the value, with no separator between entries.
	 */
	private static void printSelection() {
		for (int i = 0; i < selection.length; i++) {
			for (int j = 0; j < selection[i].length; j++) {
				System.out //
						.print(j + "  " + selection[i][j]);
			}
			System.out.println();
		}
		System.out.println();
	}

	/**
	 * 载入各部件的名称
	 */
	private void loadOptionNames(byte gender) {
		// The old rows are dropped first so they can be collected before the new table is built.
		// Only genders 0 and 1 build a table; any other value leaves optionNames null.
		if (optionNames != null) {
			for (int i = 0; i < optionNames.length; i++) {
				optionNames[i] = null;
			}
			optionNames = null;
		}

		switch (gender) {
		case 0:
			// Rows follow the slot numbering. Rows 4 and 5 hold the hex text of hairColors and
			// faceTints in the same order, so the name sent for a color is the color value itself.
			// These names are sent as they stand by buildRequestUrl. Row 15 is empty for the girl.
			optionNames = new String[][] {//
			{ "Female", "Male" },//
					{ "Ani1", "Ani2", "Ani3", "Ani4", "Ani5", "Ani7", "Ani8",
							"Ani9", "Ani10", "Ani11", "Ani12", "Ani13",
							"Ani15", "Ani22" },//
					{ "4D-1", "4D-2", "4D-3", "4D-4", "4D-5", "4D-6",// 
							"4D-7", "4D-8", "4D-9", "4D-10", "4D-11",
							"4D-12", "4D-13", "4D-14", "4D-15", "4D-16",
							"4D-17", "4D-18" },//
					{ "FHair1", "FHair3", "FHair4", "FHair5", "FHair6",//
							"FHair9", "FHair10", "FHair11", "FHair12",//
							"FHair13", "FHair14", "FHair15", "FHair16",
							"FHair17" },//
					{ "0xeda21c", "0x674c3d", "0xfb6245", "0x032b56",
							"0x622a06", "0xb6ab34", "0x293445", "0x427665",
							"0x361938", "0x65053f", "0x242323", "0xbbb5b4", },
					{ "0xffe4de", "0xeec3ad", "0xf5d4b2", "0xdb9e68",
							"0xe8c694", "0xd0a88f", "0x573229", "0x516d3c", },
					{ "FFace1", "FFace2", "FFace3", "FFace4", "FFace5",
							"FFace6", },
					{ "FExpression1", "FExpression2", "FExpression3",
							"FExpression4", "FExpression5", },
					{ "FSet1-2", "FSet2-2", "FSet3-2" },//
					{ "FBody1", "FUpr1", "FUpr2", "FUpr3", "FUpr4", "FUpr5" },//
					{ "FBody2",//
							"FLwr1", "FLwr2", "FLwr3", "FLwr4", "FLwr5" },//
					{ "Hat1", "Hat2", "Hat3", "Hat4", "Hat5", "Hat6", "Hat7",
							"Hat8", "Hat9", "Hat10", "Hat11", "Hat12" },//
					{ "Glove1", "Glove2", "Glove3", "Glove4", },//
					{ "FFoot1", "FShose1", "FShose2", "FShose3", "FShose4",
							"FShose5" },//

					{ "Glasses1", "Glasses2", "Glasses3", "Glasses4", "Glasses5" },
					{},
					{ "Ear1", "Ear2", "Ear3", "Ear4", "Ear5" },
					{ "Neck1", "Neck2", "Neck3", "Neck4", "Neck5" },
					{ "Wing1", "Wing2", "Wing3", "Wing4", "Wing5" },
					{ "Tail1", "Tail2", "Tail3" },
					{ "Back1", "Back2", "Back3", "Back4", "Back5", "Back6",
							"Back7", "Back8", "Back9", "Back10" },//
					{ "Frame2", "Frame3", "Frame4", "Frame5", "Frame6", "Frame8",
							"Frame9", "Frame10" },//

					{ "pao_01", "pao_02", "pao_03", "pao_04", "pao_05",
							"pao_06", "pao_07", "pao_08", "pao_09", "pao_10",
							"pao_11",
							"pao_12", "pao_13", "pao_14", "pao_15", "pao_16",
							"pao_17",
							"pao_18", "pao_19", "pao_20" } };//

			break;
		case 1:
			// Same layout as the girl's table, except that row 15 holds two entries, row 16 is
			// empty and row 17 has a single necklace.
			optionNames = new String[][] {//
			{ "Female", "Male" },//
					{ "Ani1", "Ani2", "Ani3", "Ani4", "Ani5", "Ani7", "Ani8",
							"Ani9", "Ani10", "Ani11", "Ani12", "Ani13",
							"Ani15", "Ani22" },//
					{ "4D-1", "4D-2", "4D-3", "4D-4", "4D-5", "4D-6", "4D-7",
							"4D-8", "4D-9", "4D-10", "4D-11", "4D-12",
							"4D-13", "4D-14", "4D-15", "4D-16", "4D-17",
							"4D-18" },//
					{ "MHair1", "MHair2", "MHair3", //
							"MHair5", "MHair6", "MHair7", //
							"MHair8", "MHair9", "MHair10", "MHair11" },//
					{ "0xeda21c", "0x674c3d", "0xfb6245", "0x032b56",
							"0x622a06", "0xb6ab34", "0x293445", "0x427665",
							"0x361938", "0x65053f", "0x242323", "0xbbb5b4", },
					{ "0xffe4de", "0xeec3ad", "0xf5d4b2", "0xdb9e68",
							"0xe8c694", "0xd0a88f", "0x573229", "0x516d3c", },
					{ "MFace1", "MFace2", "MFace3", "MFace4", "MFace5",
							"MFace6", },
					{ "MExpression1", "MExpression2", "MExpression3",
							"MExpression4", "MExpression5" },
					{ "MSet1-2", "MSet2-2", "MSet3-2" },//
					{ "MBody1", "MUpr1", "MUpr2", "MUpr3", "MUpr4", "MUpr5" },//
					{ "MBody2",//
							"MLwr1", "MLwr2", "MLwr3", "MLwr4", "MLwr5" },//
					{ "Hat1", "Hat2", "Hat3", "Hat4", "Hat5", "Hat6", "Hat7",
							"Hat8", "Hat9", "Hat10", "Hat11", "Hat12" },//
					{ "Glove1", "Glove2", "Glove3", "Glove4", },
					{ "MFoot1", "MShose1", "MShose2", "MShose3", "MShose4",
							"MShose5" },
					{ "Glasses1", "Glasses2", "Glasses3", "Glasses4", "Glasses5" },
					{ "Bread1", "Bread2" },
					{},
					{ "Neck4" }, //
					{ "Wing1", "Wing2", "Wing3", "Wing4", "Wing5" },
					{ "Tail1", "Tail2", "Tail3" },
					{ "Back1", "Back2", "Back3", "Back4", "Back5", "Back6",
							"Back7", "Back8", "Back9", "Back10" },//
					{ "Frame2", "Frame3", "Frame4", "Frame5", "Frame6", "Frame8",
							"Frame9", "Frame10" },//
					{ "pao_01", "pao_02", "pao_03", "pao_04", "pao_05",
							"pao_06", "pao_07", "pao_08", "pao_09", "pao_10",
							"pao_11", "pao_12", "pao_13", "pao_14", "pao_15",
							"pao_16", "pao_17", "pao_18", "pao_19", "pao_20" } };

			break;
		default:
			break;
		}
	}

	/**
	 * 获取虚拟人的单例
	 * 
	 * @param gender
	 * @return 
	 */
	public static GirlBoyAvatar getInstance(byte gender) {
		// The gender argument only matters on the first call. Loading follows a fixed order: the
		// constructor builds the tables, applySelection creates and attaches every selected part
		// while partGroups[1] is still null, and loadAnimation with refresh false then loads the
		// body and binds the already loaded parts to it instead of reloading them.
		if (instance == null) {
			instance = new GirlBoyAvatar(gender);
			instance.applySelection();//根据前面存储的selection加载所有部件
			instance.loadAnimation(instance.getSelection(1), false);//根据selection加载动作
		}
		return instance;
	}

	/**
	 * Removes the groups of per-gender slots (isPartSlot) except the body in slot 1, removes the
	 * suit, rebuilds the path tables for the new gender and reloads through applySelection, which
	 * finds those slots empty and loads the new gender's models. Groups of shared slots such as
	 * hat, gloves, glasses, wings or tail stay attached as they are. changeOption then reloads the
	 * animation so everything is rebound to the body.
	 */
	public final void setGender(byte gender) {
		this.gender = gender;

		for (int i = 0; i < partGroups.length; i++) {
			if (partGroups[i] != null) {
				if (partGroups[i] instanceof Group) {
					if (i != 1 && isPartSlot(i)) {//只清除随性别分别记录的部件
						root.removeChild(partGroups[i]);
						partGroups[i] = null;
					}
				}
			}
		}

		clearSuit();//清除套装所有网格
		System.gc();//回收垃圾
		loadPaths(gender);//加载性别gender对应的路径
		applySelection();
	}

	/**
	 * 各部件的资源路径
	 * @return
	 */
	public final String[][] getMeshPaths() {
		return meshPaths;
	}

	public final Group getRoot() {
		return root;
	}

	//载入指定部件所有选项的缩略图
	public final Image[][] loadThumbnails(int option) {
		// The previous thumbnails and option names are released and collection is requested before
		// the new images are allocated; optionNames is rebuilt right after because it was just
		// dropped. The array has one row per option name of the slot, so its size comes from
		// optionCounts, not from iconPaths.
		if (thumbnails != null) {
			for (int i = 0; i < thumbnails.length; i++) {
				for (int j = 0; j < thumbnails[i].length; j++) {
					thumbnails[i][j] = null;
				}
				thumbnails[i] = null;
			}
			thumbnails = null;
		}

		if (optionNames != null) {
			for (int i = 0; i < optionNames.length; i++) {
				optionNames[i] = null;
			}
			optionNames = null;
		}

		AvatarMIDlet.screen.repaint();
		System.gc();//回收垃圾

		thumbnails = new Image[optionCounts[option]][3];
		loadOptionNames(gender);

		AvatarMIDlet.screen.repaint();

		// flag records that the question-mark icon has been loaded once; later options without an
		// icon path reuse the previous row's image instead of loading it again.
		int flag = 0;
		try {
			for (int i = 0; i < thumbnails.length; i++) {//遍历option指定的部位
				// Options past the end of iconPaths[option] get the placeholder icon. Icon paths
				// past the option count are never read, because the loop stops at
				// thumbnails.length.
				if (i < iconPaths[option].length) {
					if (i > 0 && option == 2) { //音乐的图标都一样,使用上一次加载的资源
						thumbnails[i][0] = thumbnails[i - 1][0];
					} else {
						thumbnails[i][0] = ImageLoader
								.loadImage(iconPaths[option][i]);
					}
				} else {
					if (flag == 0) {
						flag = 1;
						thumbnails[i][0] = ImageLoader
								.loadImage("/usual/Icon_question.png");
					} else {
						thumbnails[i][0] = thumbnails[i - 1][0];
					}
				}

				// Column 0 is the source icon and columns 1 and 2 are scaled copies; animation
				// icons pass 850 and 700 as the first size argument with 85 and 70 as the second,
				// while all other slots pass equal pairs.
				if (option == 1) { //动作
					thumbnails[i][1] = ImageUtils.scale(thumbnails[i][0],
							850, 85);
					thumbnails[i][2] = ImageUtils.scale(thumbnails[i][0],
							700, 70);

				} else {
					thumbnails[i][1] = ImageUtils.scale(thumbnails[i][0],
							85, 85);
					thumbnails[i][2] = ImageUtils.scale(thumbnails[i][0],
							70, 70);
				}
				//重绘
				AvatarMIDlet.screen.repaint();

			} //for
		} catch (Exception e) {
			// A load or scale failure ends the loop; the rows filled so far are returned and the
			// remaining entries stay null.
			e.printStackTrace();
		}
		return thumbnails;
	}

	/**
	 * 按照指定部件，载入所有选项的名称，用于UI界面的上方滑动栏
	 * @param part 部件的索引
	 */
	public final String[] getOptionNames(int part) {
		// Returns the row of the current table itself, not a copy; the table is replaced whenever
		// loadThumbnails or loadPaths runs, so callers should not keep the array across those
		// calls.
		return optionNames[part];
	}

	/**
	 * 通过部件和选项获得选项的名字
	 * @param part 部件编号
	 * @param selection 选项编号
	 * @return
	 */
	private String getOptionName(int part, int selection) {
		// A negative selection, meaning nothing chosen, gives null; string concatenation in
		// buildRequestUrl then writes the text null into that parameter.
		if (selection >= 0) {
			return optionNames[part][selection];
		} else {
			return null;
		}
	}

	//将部件的资源路径转换成关键字编号
	public final byte[] matchPartKeys(int option) {
		// Produces one code per option of the slot: the index of the first partKeys entry
		// contained in that option's mesh path, or -1 when none is. Keys are tried in list order
		// and the first hit wins. For example /usual/hat/Hat1.m3g contains none of the hat keys
		// such as HatXmas or HatCat, so its code stays -1. An empty row, as for slots 4 and 5,
		// gives an empty array.
		byte tempKeys[] = new byte[meshPaths[option].length];
		for (byte i = 0; i < tempKeys.length; i++) {
			tempKeys[i] = -1;
			for (byte j = 0; j < partKeys.length; j++) {
				byte index = (byte) meshPaths[option][i].indexOf(partKeys[j]);
				if (index >= 0) {
					tempKeys[i] = j;
					break;
				}
			}
		}
		return tempKeys;
	}

	public final Image getLayerImage(int part) {
		// Valid only for slots 20 to 22; the result is null while that layer has no image.
		return layerImages[part - 20];
	}

	public final int getOptionCount(int part) {
		// Counts resource paths, not names: slots 0, 4 and 5 have empty path rows and give 0 here,
		// although optionNames has entries for them.
		return meshPaths[part].length;
	}

	/**
	 * Brings the scene in line with selection for the current gender. Missing gender, skin and
	 * animation choices get defaults, the core slots are set to option 0 if unset and loaded, and
	 * optional slots with a choice are loaded when their group or image is absent. Groups are
	 * attached under root but not bound to the body; getInstance and changeOption follow this with
	 * loadAnimation.
	 */
	private void applySelection() {
		printSelection();//打印出所有选择的选项号码信息

		//性别
		if (selection[gender][0] == -1) {
			storeSelection(0, gender);
		}

		//肤色
		if (selection[gender][5] == -1) {
			storeSelection(5, 0);
		}

		//动作
		if (selection[gender][1] == -1) {
			storeSelection(1, 0);
		}

		// With a suit chosen, slot 9 coming before 10 means only the first of the two reaches the
		// suit load; slot 10 then finds suitGroups set.
		int[] slots = { 7, 6, 3, 9, 10, 13 };
		for (int i = 0; i < slots.length; i++) {
			int selectIndex = selection[gender][slots[i]];
			// An unset core slot is both loaded as option 0 and saved as 0, so later code can
			// index tables with it.
			if (selectIndex == -1) {
				selectIndex = 0;
				storeSelection(slots[i], 0);

			}
			switch (slots[i]) {
			case 3:
				//(1)发型------------------------------------------------------------
				partGroups[slots[i]] = ModelLoader
						.loadGroup(meshPaths[slots[i]][selectIndex]);

				// 设置贴图
				if (needsTexture(slots[i])) {

					buildTexture(slots[i],
							selectIndex);
				}
				// 挂接
				attachGroup(partGroups[slots[i]]);
				break;

			case 6:
				//(2)面型------------------------------------------------------------
				if (partGroups[6] == null) {
					// Unlike hair, the face is loaded only when its slot is empty, which holds on
					// first load and after setGender removed it.
					partGroups[6] = ModelLoader
							.loadGroup(meshPaths[slots[i]][selectIndex]);

					// The face texture is picked by the face index; buildTexture reads the
					// expression from slot 7, which the first pass of this loop has already made
					// 0 or more.
					buildTexture(6, selectIndex);

					attachGroup(partGroups[6]);
				}
				break;
			case 7:
				//表情只是贴图,不用加载
				break;
			case 13:
				partGroups[slots[i]] = ModelLoader
						.loadGroup(meshPaths[slots[i]][selectIndex]);

				// 设置贴图
				if (needsTexture(slots[i])) {
					buildTexture(slots[i],
							selectIndex);
				}

				// 挂接
				attachGroup(partGroups[slots[i]]);
				break;
			default:
				// Slots 9 and 10 land here. With no suit chosen the garment is loaded, tinted and
				// attached like the other core parts; with a suit chosen setPart(8) loads the suit
				// instead, and the suitGroups test keeps the second garment slot from loading it
				// again.
				if (selection[gender][8] < 0) {//9上衣	10下衣
					partGroups[slots[i]] = ModelLoader
							.loadGroup(meshPaths[slots[i]][selectIndex]);

					if (needsTexture(slots[i])) {

						buildTexture(slots[i],
								selectIndex);
					}
					attachGroup(partGroups[slots[i]]);
				} else {
					if (suitGroups == null) {
						setPart(8, selection[gender][8], true);
					}
				}
				break;
			} //switch			

		}

		// 其他
		int[] optionalSlots = { 11, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22 };
		// Optional slots are loaded only when chosen and not already present, so shared
		// accessories that setGender left attached are not loaded twice. These groups get no
		// texture here, and slots 20 to 22 load an image rather than a group.
		for (int i = 0; i < optionalSlots.length; i++) {
			if (selection[gender][optionalSlots[i]] >= 0) {
				if (optionalSlots[i] >= 20
						&& optionalSlots[i] <= 22) {
					if (layerImages[optionalSlots[i] - 20] == null) {
						setLayerImage(
								optionalSlots[i],
								selection[gender][optionalSlots[i]]);
					}
				} else {
					if (partGroups[optionalSlots[i]] == null) {
						partGroups[optionalSlots[i]] = ModelLoader
								.loadGroup(meshPaths[optionalSlots[i]][selection[gender][optionalSlots[i]]]);
						attachGroup(partGroups[optionalSlots[i]]);
					}
				}
			}
		}

	}

	private static void setTexture(Group part, Image image) {
		// The group must contain a Texture2D with user ID 19, 20 or 11, searched in that order.
		// Its image is replaced in place. M3G Texture2D accepts only images whose sides are powers
		// of two, so the mask and texture files must keep such sizes. A null group from a failed
		// load gets no texture.
		if (part == null) {
			return;
		}
		Image2D texture = new Image2D(Image2D.RGBA, image);

		Texture2D target = null;
		if (part.find(19) instanceof Texture2D) {
			target = (Texture2D) part.find(19);
		} else if (part.find(20) instanceof Texture2D) {
			target = (Texture2D) part.find(20);
		} else {
			target = (Texture2D) part.find(11);
		}
		target.setImage(texture);//替换图片
	}

	/**
	 * 挂接整个部位组
	 * @param group 部件
	 */
	private void attachGroup(Group group) {
		
			// A null group is skipped rather than added to root; callers pass loader results here
			// without testing them first.
			if (group != null) {
				root.addChild(group);
			}
	
	}

	/**
	 * 在游戏中改变部件的风格，如果成功更换，返回true；如果不用更换，返回false
	 * @param 部件编号
	 * @param 风格编号，从0开始
	 * @return
	 */
	public final boolean changeOption(int option, int style) {
		// Works in two passes: the first switch returns false for choices that change nothing or
		// are out of range, the second applies the change, and the choice is stored last. Slot 1
		// falls to the default test, so picking the running animation returns false. Slot 2
		// (music) passes that test because no code here fills partGroups[2], and it is only
		// stored.
		switch (option) {
		case 0:
			if (gender == style) {
				System.out.println("性别相同,不用换");
				return false;
			}
			break;
		case 4://发色
		case 5://肤色
			if (selection[gender][option] == style) {
				System.out.println("颜色相同,不用换");
				return false;
			}
			break;
		case 8://套装
			// A suit index already on screen is a no-op, but once the suit was taken off
			// (suitGroups null) the same index loads again.
			if (suitGroups != null && selection[gender][option] == style) {
				return false;
			}
			break;

		case 20: //背景
		case 21: //相框
		case 22: //文字气泡
			// An index past the option list, or the same image already shown, means nothing to do.
			// Example: frames have 8 options, so style 8 for slot 21 returns false.
			if (meshPaths[option].length <= style
					|| (layerImages[option - 20] != null && selection[gender][option] == style)) {
				return false;
			}
			break;

		default: //其它部位
			// Model slots need a style below the path count, and a loaded group with the same
			// recorded style means no change. An empty path row, such as slot 15 for the girl,
			// makes every style return false.
			if (meshPaths[option].length <= style
					|| (partGroups[option] != null && selection[gender][option] == style)) {
				return false;
			}
			break;
		}

		switch (option) {
		case 0:
			if (this.gender != style) {
				// setGender swaps the per-gender parts; the animation is then reloaded with
				// refresh true so every loaded part, including the new gender's, is rebuilt and
				// bound to the new body.
				setGender((byte) style);
			}
			printSelection();
			loadAnimation(selection[gender][1], true);
			printSelection();
			break;
		case 1:
			loadAnimation(style, true);
			break;

		case 3: //发型
			setPart(option, style, true);
			break;
		case 4: //发色
			// The color is stored before the hair is rebuilt because buildTexture reads hairColors
			// through selection slot 4, not through the style argument. Example: style 2 tints the
			// hair with 0xfb6245.
			storeSelection(4, style);
			setPart(3, selection[gender][3], true);
			break;
		case 5: //肤色
			// Skin color feeds every tint except hair, so face, clothes or suit, and shoes are all
			// rebuilt after it is stored.
			storeSelection(5, style);
			setPart(6, selection[gender][6], true);

			// Only what is on screen is rebuilt: the separate garments when no suit is shown,
			// otherwise the suit.
			if (suitGroups == null) {
				setPart(9, selection[gender][9], true);
				setPart(10, selection[gender][10], true);
			} else {
				setPart(8, selection[gender][8], true);
			}
			setPart(13, selection[gender][13], true);//鞋子也要变色
			break;
		case 6: //脸型
			setFace(style);
			break;
		case 7: //表情
			storeSelection(7, style);
			setFace(selection[gender][6]);
			break;
		case 8: //套装
			setPart(option, style, true);
			break;
		case 9: //上衣
			if (suitGroups != null) {
				// 解绑套装
				clearSuit();
				// setPart(8) removed both garments when the suit went on, so the other garment is
				// reloaded here while this one is loaded below; slot 8 is marked unset so
				// applySelection and buildRequestUrl treat the outfit as separate pieces.
				storeSelection(8, -1);
				setPart(10, selection[gender][10], true);
			}
			setPart(option, style, true);

			break;
		case 10: //下衣
			if (suitGroups != null) {
				// 解绑套装
				clearSuit();
				storeSelection(8, -1);
				setPart(9, selection[gender][9], true);
			}
			setPart(option, style, true);
			break;
		case 11: //帽子
			setPart(option, style, true);
			break;
		case 12: //手套
		case 13: //鞋子
		case 14: //眼镜
		case 15: //饰物
		case 16: //耳环
		case 17: //项链
		case 18: //翅膀
		case 19: //尾巴
			setPart(option, style, true);
			break;
		case 20: //背景
		case 21: //相框
		case 22: //文字气泡
			setLayerImage(option, style);
			break;
		default:
			break;
		}

		// Runs for every accepted change, including music, which has no other effect here; for
		// most slots setPart has already stored the same value.
		storeSelection(option, style);

		printSelection();

		return true;
	}

	/*设置脸型*/
	private void setFace(int style) {

		//先加载新的脸部
		setPart(6, style, true);
		//再更换发型
		setPart(3, selection[gender][3], true);

	}

	/**
	 * 拼装Mail的内容
	 * @param respText 气泡文字
	 * @param font 字体
	 * @return body消息
	 */
	public final String buildMailBody(String respText, Font font) {
		// Builds the XML body: an optional text_layer with the bubble text split into lines, then
		// a send_mail element with the subject from EmailInputForm and the content from
		// EditTextBox. Every attribute value goes through escapeXml, and a null subject or content
		// becomes an empty attribute.
		StringBuffer body = new StringBuffer();

		// Null or empty text adds no text layer at all.
		if (respText != null && respText.length() > 0) {

			int LENGTH_FOR_MESSAGE_BOX = 210; //气泡每行的最大宽度
			// Lines are split at 210 pixels of the given font. The array has width / 210 + 1
			// slots: text 500 pixels wide gives 500 / 210 + 1 = 3 slots, and slots not used stay
			// null.
			String[] lines = new String[font.stringWidth(respText)
					/ LENGTH_FOR_MESSAGE_BOX + 1];//
			int index = 0;

			// When the prefix up to j first exceeds 210 pixels, the text before its last character
			// becomes a line and respText is cut to start at that character; the outer loop
			// repeats until what is left fits, and that remainder becomes the last line.
			while (font.stringWidth(respText) > LENGTH_FOR_MESSAGE_BOX) {
				for (int j = 0; j < respText.length(); j++) {
					if ((font.stringWidth(respText) > LENGTH_FOR_MESSAGE_BOX)
							&& (font.stringWidth(respText.substring(0, j)) > LENGTH_FOR_MESSAGE_BOX)) {
						lines[index++] = respText.substring(0, j - 1);
						respText = respText.substring(j - 1);
					}
				}
			}
			lines[index] = respText;

			for (int i = 0; i < lines.length; i++) {
				System.out.println("lines[" + i + "] = " + lines[i]);
			}

			// The text layer is written only when a bubble is chosen (slot 22) and
			// TextInputBox.lastInput is set. The lines come from respText, not from lastInput.
			if (this.getSelection(22) >= 0 && TextInputBox.lastInput != null
					&& TextInputBox.lastInput != "") { //气泡文字
				body.append("<text_layer>");
				for (int i = 0; i < lines.length; i++) {
					// Null slots become empty line elements, so the number of line elements equals
					// lines.length.
					if (lines[i] != null) {
						body.append("<line text=\"" + escapeXml(lines[i]) + "\"></line>");
					} else {
						body.append("<line text=\"" + "" + "\"></line>");
					}
				}
				body.append("</text_layer>");
			}
		}

		body.append("<send_mail>");

		//邮件标题
		System.out.println("FormMail.mailTitle = " + EmailInputForm.subject + "    TextBoxContent.mailContent = " + EditTextBox.lastText);
		if (EmailInputForm.subject != null) {
			body.append("<subject text=\"" + escapeXml(EmailInputForm.subject) + "\"></subject>");
		} else {
			body.append("<subject text=\"" + "" + "\"></subject>");
		}
		//邮件内容
		if (EditTextBox.lastText != null) {
			body.append("<content text=\"" + escapeXml(EditTextBox.lastText) + "\"></content>");
		} else {
			body.append("<content text=\"" + "" + "\"></content>");
		}

		body.append("</send_mail>");

		return body.toString();
	}

	/**
	 * 转义XML属性值中的特殊字符
	 */
	private static String escapeXml(String text) {
		// Replaces the four characters that can break a double-quoted attribute or the markup
		// around it; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes pass
		// unchanged, and every attribute written in this class is double-quoted.
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(ch);
				break;
			}
		}
		return escaped.toString();
	}

	/**
	 * 拼装url（Request方式）
	 * @return url的请求部分
	 */
	public final String buildRequestUrl() {
		// Builds the query part of the request as one string, in a fixed order: recipient and
		// video type, render settings, camera, animation, face, colored skins per part,
		// accessories, 2D layers, audio and optional bubble text. Values are read from the current
		// gender's selection and sent as option names, not indexes.
		StringBuffer url = new StringBuffer();

		url.append("/rs2/rc_SendMailMobile.aspx?");
		url.append("&to_address=" + EmailInputForm.selectedEmail + "&type=" + UiTheme.videoExtensions[UiTheme.videoType]);

		// fov
		int serverFov = 60 - ((int)((AvatarCanvas.zoom + 3) *5) + 10);
		String zoomData = "&fov=" + serverFov;
		System.out.println("FrameMain.zOff = " + AvatarCanvas.zoom + "   serverFov = " + serverFov);
		String world = null;
		// Only a fov below 15 selects the other world value: zoom 5 gives 60 - (40 + 10) = 10 and
		// selects it, while zoom 4 gives exactly 15 and keeps the plain camera.
		if (serverFov < 15) {
			world = "&world=camera0514";
		} else {
			world = "&world=camera";
		}

		// The duration is the music track's length in seconds times 1000, using track 0 when no
		// music is chosen; track 2, for example, gives 13 * 1000 = 13000. fps, frames, width and
		// height are literal values, and face and face_tex both carry the face option's name.
		String data[] = {
				"&duration=" + durations[getSelection(2) >= 0 ? getSelection(2) : 0] * 1000 + "&fps=10&width=300" + "&height=400&frames=10",
				zoomData, // fov		
				world,
				"&animation=" + getOptionName(1, getSelection(1)),
				"&face=" + getOptionName(6, getSelection(6)),
				"&face_tex=" + getOptionName(6, getSelection(6)),
				"&face_color=" + getOptionName(5, getSelection(5)),
				"&facial_tex=" + getOptionName(7, getSelection(7)) };

		for (int i = 0; i < data.length; i++) {
			url.append(data[i]);
		}

		// Indexes animNames with the animation slot directly; applySelection sets that slot to 0
		// or more when the instance is built.
		if (animNames[getSelection(1)] != null) {
			url.append("&animation_obj=" + animNames[getSelection(1)]);
		}
		// 旋转角度
		url.append("&angle_y_to=" + (360 - (int) AvatarCanvas.rotationY));

		String skin = "&skin=";

		int[] itemsID = { 3, 8, 9, 10, 13 };
		String suitColor = null;
		String skinTex = "_tex=";
		String skinColor = "_color=";
		String and = "&";
		String color = null;

		// Hair, suit, top, bottom and shoes each add skin, tex and color parameters named after
		// the chosen option; hair takes its color from slot 4 and the rest from slot 5. Example:
		// girl hair option 1 (FHair3) with hair color 1 appends
		// &skin=FHair3&FHair3_tex=FHair3&FHair3_color=0x674c3d.
		for (int i = 0; i < itemsID.length; i++) {
			if (getSelection(itemsID[i]) >= 0) {

				if (itemsID[i] == 8) { // 套装
					suitColor = optionNames[5][getSelection(5)];
					// Suit entries are sent only while a suit is on screen; a recorded suit with
					// no loaded meshes adds nothing.
					if (suitGroups != null) {
						for (int s = 0; s < suitNames[gender][getSelection(8)].length; s++) {
							if (suitNames[gender][getSelection(8)][s] != null) {
								String name = suitNames[gender][getSelection(8)][s];
								url.append(skin + name + and + name + skinTex + name + and + name + skinColor + suitColor);
							}
						}
					}
				} else {
					// Garments with no loaded group, such as those removed when a suit went on,
					// are skipped here.
					if (partGroups[itemsID[i]] != null) {
						if (itemsID[i] == 3) {
							color = optionNames[4][getSelection(4)];
						} else {
							color = optionNames[5][getSelection(5)];
						}
						String name = optionNames[itemsID[i]][getSelection(itemsID[i])];
						url.append((skin + name + and + name + skinTex + name + and
								+ name + skinColor + color));
					}
				}
			}
		}

		// Accessories send only their name as an extra skin parameter, and only when both chosen
		// and loaded.
		int[] invisibleParts = { 11, 12, 14, 15, 16, 17, 18, 19 };
		for (int i = 0; i < invisibleParts.length; i++) {
			if (getSelection(invisibleParts[i]) >= 0 && partGroups[invisibleParts[i]] != null) {
				url.append(skin + optionNames[invisibleParts[i]][getSelection(invisibleParts[i])]);
			}
		}

		// The frame goes out as layer2d, and a missing background is sent as BackDef.
		String layer2d = "&layer2d=";
		//相框
		if (getSelection(21) >= 0) {
			url.append(layer2d + optionNames[21][getSelection(21)]);
		}

		//背景
		String background = "&background=";
		if (getSelection(20) >= 0) {
			url.append(background + optionNames[20][getSelection(20)]);
		} else {
			url.append(background + "BackDef");
		}

		//音乐
		String audio = "&audio=";
		// Music index 0 and no music both send the first track's name.
		if (getSelection(2) > 0) {
			url.append(audio + optionNames[2][getSelection(2)]);
		} else {
			url.append(audio + optionNames[2][0]);
		}

		//气泡文字
		if (getSelection(22) >= 0 && TextInputBox.lastInput != null
				&& TextInputBox.lastInput != "") {
			// Font size, color and position are literal values; only text_background varies,
			// carrying the chosen bubble's name.
			url.append("&text=test%20text" +
					"&fontsize=15"
					+ "&fontcolor=0x88000000&left=45&top=300&text_background=" + getOptionName(22, getSelection(22)));
		}

		return url.toString();
	}

	/**
	 * 载入2D图片的部件
	 * @param part 图片层对应的部件
	 * @param selection 选中的选项
	 */
	private void setLayerImage(int part, int selection) {

		// The old image is dropped before loading so it can be reclaimed; an index past the path
		// row leaves the layer empty, and the index is recorded either way.
		layerImages[part - 20] = null;
		if (selection < meshPaths[part].length) {
			layerImages[part - 20] = ImageLoader
					.loadImage(meshPaths[part][selection]);
		}

		storeSelection(part, selection);
	}

	/**
	 * 给套装的各个部分配上动作
	 */
	private void attachSuitParts() {
		// Binds each loaded suit mesh to the body with the shared controller. While the body is
		// not loaded yet, as during getInstance's applySelection, nothing is bound and
		// loadAnimation does it later.
		for (int i = 0; i < suitGroups.length; i++) {

			if (suitGroups[i] != null && partGroups[1] != null) {
				ModelLoader.applyAnimation(partGroups[1], suitGroups[i],
						animController);
			}
		}
	}

	/**
	 * 清除套装的所有网格
	 */
	private void clearSuit() {

		// Nulling suitGroups is what marks the suit as not shown: changeOption, loadAnimation and
		// buildRequestUrl test this field, not selection slot 8, which clearSuit leaves to its
		// callers.
		if (suitGroups != null) {
			for (int i = 0; i < suitGroups.length; i++) {
				if (suitGroups[i] != null) {
					root.removeChild(suitGroups[i]);
					suitGroups[i] = null;
				}
			}
			suitGroups = null;
		}

	}

	/**
	 * 根据动作编号装载动作
	 * @param refresh 要不要更新当前选中的各个部件
	 */
	private void loadAnimation(int animIndex, boolean refresh) {
		// Loads the animation file for the chosen index and takes its body from it. The previous
		// prop is removed and the new one, if the animation has a path, is attached. Every loaded
		// part is then either reloaded through setPart (refresh true) or only bound to the new
		// body with applyAnimation (refresh false).
		Node node = ModelLoader.loadMainNode(meshPaths[1][animIndex]);
		
		// The previous prop is detached even when the new animation has none.
		if(animGroup!=null){
			root.removeChild(animGroup);
			animGroup = null;

		}
		if (animPaths[animIndex] != "") {
			animGroup = ModelLoader.loadGroup(animPaths[animIndex]);

			if (animGroup != null) {
				root.addChild(animGroup);
			}
			
		}

		//把身体模型放到第1号组部件
		partGroups[1] = null;

		// SkinnedMesh.getSkeleton returns the group of bones the mesh is skinned to, and that
		// group becomes the body every part is bound to.
		if (node instanceof SkinnedMesh) {
			System.out.println("skinMesh");
			partGroups[1] = ((SkinnedMesh) node).getSkeleton();
		} else {
			System.out.println("非skinMesh");
			partGroups[1] = (Group) node;
		}

		// Face comes before hair, so with refresh the face is rebuilt first. Slot 8 stands for the
		// suit, which lives in suitGroups and is handled apart; music and slots 20 to 22 have no
		// model and are left out.
		int need[] = { 6, // 脸部
				3, //头发
				8, // 套装
				9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };

		for (int i = 0; i < need.length; i++) {
			if (need[i] == 8) { // 套装
				if (suitGroups != null) {
					if (refresh) { //更新当前选择的各个部件
						setPart(8, selection[gender][8], true);
					}
					attachSuitParts();
				}
			} else {
				// Slots with no loaded group are skipped, so changing the animation never adds a
				// part.
				if (partGroups[need[i]] != null) {
					if (refresh) {
						setPart(need[i], selection[gender][need[i]], true);
					} else {
						ModelLoader.applyAnimation(partGroups[1],
								partGroups[need[i]], animController);
					}
				}
			}
		}

		System.gc();
	}

	/**
	 * 需要设置贴图的部件
	 */
	private static boolean needsTexture(int slot) {
		// True for hair (3), slots 6 to 10 and shoes (13); hats, gloves, glasses and the other
		// accessories get no texture replacement. Suit meshes are textured inside setPart, not
		// through buildTexture.
		if (slot == 3 //发型
				|| (slot >= 6 && slot <= 10) //面型,表情,套装,上衣,下衣
				|| slot == 13 //鞋子
				|| slot == 8 //套装
		) {
			return true;
		}
		return false;
	}

	/********************************************************************************
	 * 根据类型,分别设置模型的贴图
	 * @param type 哪个部件
	 * @param style 风格
	 ********************************************************************************/

	private void buildTexture(int type, int style) {
		// Each case passes a mask image, a texture image and a color from hairColors or faceTints
		// to ImageUtils.tint and puts the result into the part's group through setTexture.
		// maskPaths and texturePaths rows are 0 hair, 1 face, 2 suit, 3 top, 4 bottom and 5 shoes,
		// indexed by option; the default case reaches rows as type - 7 + 1, so top (9) uses row 3
		// and bottom (10) row 4.
		Image texture = null;

		switch (type) {
		case 3:
			texture = ImageUtils.tint(
					ImageLoader.loadImage(maskPaths[0][style]),
					ImageLoader.loadImage(texturePaths[0][style]),
					hairColors[selection[gender][4]]);
			break;
		case 6: // 面型和表情
			// The face texture, its mask and the skin color go through tint. The expression
			// PNG at selection slot 7 is then drawn at 0,0 onto a new image the size of that
			// result. Slot 7 must be 0 or more.
			Image faceTexture = ImageLoader.loadImage(texturePaths[1][style]);
			Image facePart = ImageUtils.tint(
					ImageLoader.loadImage(maskPaths[1][style]), faceTexture,
					faceTints[selection[gender][5]]);
			// Expression images come from meshPaths row 7, which holds PNG files rather than
			// models.
			Image expression = ImageLoader.loadImage(meshPaths[7][getSelection(7)]);
			// In MIDP a mutable image from createImage(width, height) starts all white, so the
			// expression is drawn over an opaque copy of the tinted face; anchor 0 is treated as
			// top-left.
			Image dest = Image.createImage(facePart.getWidth(),
					facePart.getHeight());
			Graphics g = dest.getGraphics();
			g.drawImage(facePart, 0, 0, 0);
			g.drawImage(expression, 0, 0, 0);
			texture = dest;
			break;
		// Slot 7 has no group, so no texture is built and setTexture returns at once for the empty
		// slot; the expression lives inside the face texture.
		case 7:
			break;
		case 13:
			texture = ImageUtils.tint(
					ImageLoader.loadImage(maskPaths[5][style]),
					ImageLoader.loadImage(texturePaths[5][style]),
					faceTints[selection[gender][5]]);
			break;
		default:
			texture = ImageUtils.tint(
					ImageLoader.loadImage(maskPaths[type - 7 + 1][style]),
					ImageLoader.loadImage(texturePaths[type - 7 + 1][style]),
					faceTints[selection[gender][5]]);
			break;
		}

		setTexture(partGroups[type], texture);

	}

	/**
	 * 更换部件
	 * @param part 部位
	 * @param style 风格
	 */
	private void setPart(int part, int style, boolean switchGender) {
		// Records the style first, then rebuilds the slot. Slot 8 replaces the separate top and
		// bottom with the suit's meshes, each tinted from the same suit mask and texture with the
		// skin color. Any other slot drops its old group, loads meshPaths[part][style], retextures
		// it when needsTexture says so, binds it to the body and attaches it.
		storeSelection(part, style);
		if (part == 8) { //套装
			int suitIndex = style;
			if (partGroups[9] != null) {//清除上衣和下衣
				root.removeChild(partGroups[9]);
				root.removeChild(partGroups[10]);
				partGroups[9] = null;
				partGroups[10] = null;
			}

			clearSuit();//清除套装所有网格

			System.gc();//回收垃圾

			// 创建Group去装载套装
			suitGroups = new Group[2];

			// Two entries because a suit has at most two meshes in suitMeshPaths.
			for (int i = 0; i < suitGroups.length; i++) {
				System.out.println("gender = " + gender + "  index = "
						+ suitIndex + "  i = " + i);
				// A null path means the suit has no second mesh, and that entry stays null.
				if (suitMeshPaths[gender][suitIndex][i] != null) {
					suitGroups[i] = ModelLoader
							.loadGroup(suitMeshPaths[gender][suitIndex][i]);

					//	设置贴图
					Image image = ImageUtils.tint(ImageLoader
							.loadImage(maskPaths[2][suitIndex]), ImageLoader
							.loadImage(texturePaths[2][suitIndex]),
							faceTints[selection[gender][5]]);

					setTexture(suitGroups[i], image);

					attachGroup(suitGroups[i]);
				}
			}

			// 挂接套装
			if (suitGroups != null) {
				attachSuitParts();
			}

		}

		else {
			//清除上次选择，准备装入新的
			if (partGroups[part] != null) {
				root.removeChild(partGroups[part]);
				partGroups[part] = null;
			}
			// The old group has already left root, so the slot never has two groups attached. A
			// style outside the row throws here; changeOption checks the range before calling,
			// while other callers pass recorded values.
			partGroups[part] = ModelLoader.loadGroup(meshPaths[part][style]);

			if (needsTexture(part)) {
				buildTexture(part, style);
			}

			// 挂接
			if (partGroups[part] != null) {
				// Binds the new part to the current body with the shared controller before
				// attaching it under root.
				ModelLoader.applyAnimation(partGroups[1], partGroups[part],
						animController);//动作
				attachGroup(partGroups[part]);
			}
		}
	}

	/*保存部件的选择 */
	private void storeSelection(int option, int style) {

		// Per-gender slots write only the current row; shared slots write both rows so a gender
		// switch keeps them. Example: storeSelection(3, 2) sets hair for the current gender only,
		// while storeSelection(11, 2) sets the hat in both rows.
		if (isPartSlot(option)) {//随性别分别记录的部件
			selection[gender][option] = style;
		} else {//两种性别记录相同的选择

			selection[0][option] = style;
			selection[1][option] = style;
		}

	}

	/*返回部件选择*/
	public final int getSelection(int option) {
		// Reads the current gender's row; -1 means nothing chosen.
		return selection[gender][option];
	}

	/**
	 * 随性别分别记录选择的部件
	 */
	private static boolean isPartSlot(int slot) {

		// True for 3, 4, 6 to 10, 13 and 15 to 17, the slots recorded separately for each gender.
		// Skin color (5), hat (11), gloves (12), glasses (14), wings (18), tail (19) and the 2D
		// layers are shared.
		if ((slot >= 3 && slot <= 10 && slot != 5) || slot == 13
				|| ((slot >= 15) && (slot <= 17))) {
			return true;
		}
		return false;
	}

	/**
	 * 去除配饰
	 */
	public final void clearSlot(int slot) {
		// Only the suit, accessories and 2D layers can be cleared; other slot numbers are ignored.
		// Taking off the suit restores hair, top, bottom and shoes from their recorded choices,
		// and removing the hat reloads the hair.
		switch (slot) {
		case 8: // 脱掉套装
			clearSuit();
			storeSelection(8, -1);
			setPart(3, selection[gender][3], true); //发型
			setPart(9, selection[gender][9], true); //上衣
			setPart(10, selection[gender][10], true); //下衣
			setPart(13, selection[gender][13], true); //鞋子

			break;

		case 11: // 帽子

			if (partGroups[slot] != null) {
				root.removeChild(partGroups[slot]);
				partGroups[slot] = null;
			}
			setPart(3, getSelection(3), true); //发型
			storeSelection(slot, -1);
			break;

		case 20: // 背景
		case 21: // 相框
		case 22: // 文字气泡
			// Dropping the image is enough for layer slots, which have no group in the scene.
			layerImages[slot - 20] = null;
			storeSelection(slot, -1);
			break;

		case 12: // 手套
		case 14: // 眼镜
		case 15: // 饰物
		case 16: // 耳环
		case 17: // 项链
		case 18: // 翅膀
		case 19: // 尾巴
			if (partGroups[slot] != null) {
				root.removeChild(partGroups[slot]);
				partGroups[slot] = null;
			}
			storeSelection(slot, -1);
			break;

		default:
			break;

		}

	}

	/**
	 * Moves root relative to its current position, carrying every attached part with it.
	 */
	public final void translate(float tx, float ty, float tz) {
		root.translate(tx, ty, tz);
	}

	/**
	 * Only degrees is used: root is post-rotated about the Y axis whatever rotX, rotY and rotZ
	 * are.
	 */
	public final void rotate(float degrees, float rotX, float rotY, float rotZ) {
		root.postRotate(degrees, 0.0f, 1.0f, 0.0f);
	}

	// 供动作线程访问根节点
	static Group rootOf(GirlBoyAvatar avatar) {
		return avatar.root;
	}

	/**
	 * Expected to be 0 or 1: the row used in selection and the case taken by loadPaths and
	 * loadOptionNames; other values leave meshPaths, optionNames and iconPaths null.
	 */
	private byte gender;

	public final byte getGender() {
		return gender;
	}

	/**
	 * Rebuilds every per-gender table for gender: meshPaths, optionNames through loadOptionNames,
	 * iconPaths, optionCounts from the name rows, and the mask and texture rows read by
	 * buildTexture and setPart. Old rows are nulled first so they can be collected. Option indices
	 * must line up across meshPaths, optionNames, iconPaths and the mask and texture rows, since
	 * one selection index reads all of them.
	 */
	private void loadPaths(byte gender) {
		//加载与性别gender对应的资源
		if (meshPaths != null) {
			for (int i = 0; i < meshPaths.length; i++) {
				meshPaths[i] = null;
			}
			meshPaths = null;
		}

		switch (gender) {
		case 0:
			// One row per slot. Slots 0, 4 and 5 have no resources, since gender and the two
			// colors are handled by tinting and not by files; row 2 holds music files, row 7
			// expression PNGs and rows 20 to 22 2D layer PNGs. Row 8 lists one file per suit,
			// while setPart loads suit meshes from suitMeshPaths.
			meshPaths = new String[][] {
					{},
					{ "/action/Ani1.m3g", "/action/Ani2.m3g", "/action/Ani3.m3g",
							"/action/Ani4.m3g", "/action/Ani5.m3g",
							"/action/Ani7.m3g", "/action/Ani8.m3g",
							"/action/Ani9.m3g", "/action/Ani10.m3g",
							"/action/Ani11.m3g", "/action/Ani12.m3g",
							"/action/Ani13.m3g", "/action/Ani15.m3g",
							"/action/Ani22.m3g" },
					{ "/music/4D-1.amr", "/music/4D-2.amr",
							"/music/4D-3.amr", "/music/4D-4.amr",
							"/music/4D-5.amr", "/music/4D-6.amr",
							"/music/4D-7.amr", "/music/4D-8.amr",
							"/music/4D-9.amr", "/music/4D-10.amr",
							"/music/4D-11.amr", "/music/4D-12.amr",
							"/music/4D-13.amr", "/music/4D-14.amr",
							"/music/4D-15.amr", "/music/4D-16.amr",
							"/music/4D-17.amr", "/music/4D-18.amr" },//
					{ "/girl/hair/FHair1.m3g", "/girl/hair/FHair3.m3g",
							"/girl/hair/FHair4.m3g", "/girl/hair/FHair5.m3g",
							"/girl/hair/FHair6.m3g", "/girl/hair/FHair9.m3g",
							"/girl/hair/FHair10.m3g", "/girl/hair/FHair11.m3g",
							"/girl/hair/FHair12.m3g", "/girl/hair/FHair13.m3g",
							"/girl/hair/FHair14.m3g", "/girl/hair/FHair15.m3g",
							"/girl/hair/FHair16.m3g", "/girl/hair/FHair17.m3g", },
					{},
					{},
					{ "/girl/faceForm/FFace1.m3g",
							"/girl/faceForm/FFace2.m3g",
							"/girl/faceForm/FFace3.m3g",
							"/girl/faceForm/FFace4.m3g",
							"/girl/faceForm/FFace5.m3g",
							"/girl/faceForm/FFace6.m3g", },
					{ "/girl/face/FExpression1.png",
							"/girl/face/FExpression2.png",
							"/girl/face/FExpression3.png",
							"/girl/face/FExpression4.png",
							"/girl/face/FExpression5.png"
					},
					{ "/girl/suit/FSet1-1.m3g", "/girl/suit/FSet2-1.m3g",
							"/girl/suit/FSet3-1.m3g" },
					{ "/girl/top/FBody1.m3g", "/girl/top/FUpr1.m3g",
							"/girl/top/FUpr2.m3g", "/girl/top/FUpr3.m3g",
							"/girl/top/FUpr4.m3g", "/girl/top/FUpr5.m3g", },
					{ "/girl/low/FBody2.m3g",
							"/girl/low/FLwr1.m3g", "/girl/low/FLwr2.m3g",
							"/girl/low/FLwr3.m3g", "/girl/low/FLwr4.m3g",
							"/girl/low/FLwr5.m3g", },
					{ "/usual/hat/Hat1.m3g",
							"/usual/hat/Hat2.m3g", "/usual/hat/Hat3.m3g",
							"/usual/hat/Hat4.m3g", "/usual/hat/Hat5.m3g",
							"/usual/hat/Hat6.m3g", "/usual/hat/Hat7.m3g",
							"/usual/hat/Hat8.m3g", "/usual/hat/Hat9.m3g",
							"/usual/hat/Hat10.m3g", "/usual/hat/Hat11.m3g",
							"/usual/hat/Hat12.m3g", },
					{ "/usual/glove/Glove1.m3g",
							"/usual/glove/Glove2.m3g", "/usual/glove/Glove3.m3g",
							"/usual/glove/Glove4.m3g", },
					{ "/girl/shoe/FFoot1.m3g",
							"/girl/shoe/FShose1.m3g", "/girl/shoe/FShose2.m3g",
							"/girl/shoe/FShose3.m3g", "/girl/shoe/FShose4.m3g",
							"/girl/shoe/FShose5.m3g" },
					{ "/usual/glass/Glasses1.m3g",
							"/usual/glass/Glasses2.m3g", "/usual/glass/Glasses3.m3g",
							"/usual/glass/Glasses4.m3g", "/usual/glass/Glasses5.m3g" },
					{},
					{ "/girl/ear/Ear1.m3g", "/girl/ear/Ear2.m3g", 
						"/girl/ear/Ear3.m3g", "/girl/ear/Ear4.m3g",
					"/girl/ear/Ear5.m3g" },
					{ "/girl/nekl/Neck1.m3g", "/girl/nekl/Neck2.m3g",
						"/girl/nekl/Neck3.m3g", "/girl/nekl/Neck4.m3g",
						"/girl/nekl/Neck5.m3g" },//NecklaceStyle
					
					{ "/usual/wing/Wing1.m3g", "/usual/wing/Wing2.m3g",
						"/usual/wing/Wing3.m3g", "/usual/wing/Wing4.m3g",
						"/usual/wing/Wing5.m3g", },
					{ "/usual/tail/Tail1.m3g", "/usual/tail/Tail2.m3g",
						"/usual/tail/Tail3.m3g" },
					{ "/usual/back/Back1.png", "/usual/back/Back2.png",
						"/usual/back/Back3.png", "/usual/back/Back4.png",
						"/usual/back/Back5.png", "/usual/back/Back6.png",
						"/usual/back/Back7.png", "/usual/back/Back8.png",
						"/usual/back/Back9.png", "/usual/back/Back10.png" },
					{ "/usual/frame/Frame2.png",
						"/usual/frame/Frame3.png", "/usual/frame/Frame4.png",
						"/usual/frame/Frame5.png", "/usual/frame/Frame6.png",
						"/usual/frame/Frame8.png", "/usual/frame/Frame9.png",
					"/usual/frame/Frame10.png" },
					{ "/usual/words/pao_01.png", "/usual/words/pao_02.png",
						"/usual/words/pao_03.png", "/usual/words/pao_04.png",
						"/usual/words/pao_05.png", "/usual/words/pao_06.png",
						"/usual/words/pao_07.png", "/usual/words/pao_08.png",
						"/usual/words/pao_09.png", "/usual/words/pao_10.png",
						"/usual/words/pao_11.png", 
						"/usual/words/pao_12.png", "/usual/words/pao_13.png",
						"/usual/words/pao_14.png", "/usual/words/pao_15.png",
						"/usual/words/pao_16.png",
						"/usual/words/pao_17.png",
						"/usual/words/pao_18.png", "/usual/words/pao_19.png",
					"/usual/words/pao_20.png" } };
			break;
		case 1:
			// Same layout as the girl's table; row 15 has two models, row 16 is empty and row 17
			// holds one necklace from the girl's folder.
			meshPaths = new String[][] {
					{},//
					{ "/action/Ani1.m3g", "/action/Ani2.m3g",
						"/action/Ani3.m3g", "/action/Ani4.m3g",
						"/action/Ani5.m3g", "/action/Ani7.m3g",
						"/action/Ani8.m3g", "/action/Ani9.m3g",
						"/action/Ani10.m3g", "/action/Ani11.m3g",
						"/action/Ani12.m3g", "/action/Ani13.m3g",
						"/action/Ani15.m3g", "/action/Ani22.m3g" },
					{ "/music/4D-1.amr", "/music/4D-2.amr",
						"/music/4D-3.amr", "/music/4D-4.amr",
						"/music/4D-5.amr", "/music/4D-6.amr",
						"/music/4D-7.amr", "/music/4D-8.amr",
						"/music/4D-9.amr", "/music/4D-10.amr",
						"/music/4D-11.amr", "/music/4D-12.amr",
						"/music/4D-13.amr", "/music/4D-14.amr",
						"/music/4D-15.amr", "/music/4D-16.amr",
						"/music/4D-17.amr", "/music/4D-18.amr" },
					{ "/boy/hair/MHair1.m3g",
						"/boy/hair/MHair2.m3g", "/boy/hair/MHair3.m3g",
						"/boy/hair/MHair5.m3g", "/boy/hair/MHair6.m3g",
						"/boy/hair/MHair7.m3g", "/boy/hair/MHair8.m3g",
						"/boy/hair/MHair9.m3g", "/boy/hair/MHair10.m3g",
						"/boy/hair/MHair11.m3g", },
					{ },
					{ },
					{ "/boy/faceForm/MFace1.m3g",
						"/boy/faceForm/MFace2.m3g", "/boy/faceForm/MFace3.m3g",
						"/boy/faceForm/MFace4.m3g", "/boy/faceForm/MFace5.m3g",
						"/boy/faceForm/MFace6.m3g", },
					{ "/boy/face/MExpression1.png",
						"/boy/face/MExpression2.png",
						"/boy/face/MExpression3.png",
						"/boy/face/MExpression4.png",
						"/boy/face/MExpression5.png"
					},
					{ "/boy/suit/MSet1-1.m3g", "/boy/suit/MSet2-1.m3g",
						"/boy/suit/MSet3-1.m3g" },

					{ "/boy/top/MBody1.m3g", "/boy/top/MUpr1.m3g",
						"/boy/top/MUpr2.m3g", "/boy/top/MUpr3.m3g",
						"/boy/top/MUpr4.m3g", "/boy/top/MUpr5.m3g" },
					{ "/boy/low/MBody2.m3g", "/boy/low/MLwr1.m3g",
						"/boy/low/MLwr2.m3g", "/boy/low/MLwr3.m3g",
						"/boy/low/MLwr4.m3g", "/boy/low/MLwr5.m3g", },
					{ "/usual/hat/Hat1.m3g", "/usual/hat/Hat2.m3g",
						"/usual/hat/Hat3.m3g", "/usual/hat/Hat4.m3g",
						"/usual/hat/Hat5.m3g", "/usual/hat/Hat6.m3g",
						"/usual/hat/Hat7.m3g", "/usual/hat/Hat8.m3g",
						"/usual/hat/Hat9.m3g", "/usual/hat/Hat10.m3g",
						"/usual/hat/Hat11.m3g", "/usual/hat/Hat12.m3g", },
					{ "/usual/glove/Glove1.m3g",
						"/usual/glove/Glove2.m3g", "/usual/glove/Glove3.m3g",
						"/usual/glove/Glove4.m3g", },
					{ "/boy/shoe/MFoot1.m3g", "/boy/shoe/MShose1.m3g",
						"/boy/shoe/MShose2.m3g", "/boy/shoe/MShose3.m3g",
						"/boy/shoe/MShose4.m3g", "/boy/shoe/MShose5.m3g" },
					{ "/usual/glass/Glasses1.m3g",
						"/usual/glass/Glasses2.m3g", "/usual/glass/Glasses3.m3g",
						"/usual/glass/Glasses4.m3g", "/usual/glass/Glasses5.m3g" },
					{ "/boy/cha/Bread1.m3g", "/boy/cha/Bread2.m3g", },
					{},
					{ "/girl/nekl/Neck4.m3g" },//NecklaceStyle
					{ "/usual/wing/Wing1.m3g", "/usual/wing/Wing2.m3g",
						"/usual/wing/Wing3.m3g", "/usual/wing/Wing4.m3g",
						"/usual/wing/Wing5.m3g", },
					{ "/usual/tail/Tail1.m3g", "/usual/tail/Tail2.m3g",
						"/usual/tail/Tail3.m3g" },
					{ "/usual/back/Back1.png", "/usual/back/Back2.png",
						"/usual/back/Back3.png", "/usual/back/Back4.png",
						"/usual/back/Back5.png", "/usual/back/Back6.png",
						"/usual/back/Back7.png", "/usual/back/Back8.png",
						"/usual/back/Back9.png", "/usual/back/Back10.png" },
					{ "/usual/frame/Frame2.png",
						"/usual/frame/Frame3.png", "/usual/frame/Frame4.png",
						"/usual/frame/Frame5.png", "/usual/frame/Frame6.png",
						"/usual/frame/Frame8.png", "/usual/frame/Frame9.png",
					"/usual/frame/Frame10.png" },
					{ "/usual/words/pao_01.png", "/usual/words/pao_02.png",
						"/usual/words/pao_03.png", "/usual/words/pao_04.png",
						"/usual/words/pao_05.png", "/usual/words/pao_06.png",
						"/usual/words/pao_07.png", "/usual/words/pao_08.png",
						"/usual/words/pao_09.png", "/usual/words/pao_10.png",
						"/usual/words/pao_11.png", "/usual/words/pao_12.png",
						"/usual/words/pao_13.png", "/usual/words/pao_14.png",
						"/usual/words/pao_15.png", "/usual/words/pao_16.png",
						"/usual/words/pao_17.png", "/usual/words/pao_18.png",
					"/usual/words/pao_19.png", "/usual/words/pao_20.png" } };
			break;
		default:
			break;
		}

		// Names are built here so optionCounts, below, can read their lengths.
		loadOptionNames(gender);

		//------------------------------------------------------------------------------------------------

		if (iconPaths != null) {
			for (int i = 0; i < iconPaths.length; i++) {
				iconPaths[i] = null;
			}
			iconPaths = null;
		}

		switch (gender) {
		case 0: // 性别
			// Icon rows follow the slot numbering. Some rows are longer than the option list, such
			// as music with 20 icons for 18 names and hair color with 13 for 12; loadThumbnails
			// stops at the name count, so the extra paths are not read.
			iconPaths = new String[][] {
					{ "/usual/Icon_girl.png", "/usual/Icon_boy.png", },
					{ "/action/Icon_Ani1.png", "/action/Icon_Ani2.png",
						"/action/Icon_Ani3.png", "/action/Icon_Ani4.png",
						"/action/Icon_Ani5.png", "/action/Icon_Ani7.png",
						"/action/Icon_Ani8.png", "/action/Icon_Ani9.png",
						"/action/Icon_Ani10.png", "/action/Icon_Ani11.png",
						"/action/Icon_Ani12.png", "/action/Icon_Ani13.png",
						"/action/Icon_Ani15.png", "/action/Icon_Ani22.png" },//动作
					{ "/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png", },	
					{ "/girl/hair/Icon_FHair1.png",
						"/girl/hair/Icon_FHair3.png", "/girl/hair/Icon_FHair4.png",
						"/girl/hair/Icon_FHair5.png", "/girl/hair/Icon_FHair6.png",
						"/girl/hair/Icon_FHair9.png", "/girl/hair/Icon_FHair10.png",
						"/girl/hair/Icon_FHair11.png", "/girl/hair/Icon_FHair12.png",
						"/girl/hair/Icon_FHair13.png", "/girl/hair/Icon_FHair14.png",
						"/girl/hair/Icon_FHair15.png", "/girl/hair/Icon_FHair16.png",
						"/girl/hair/Icon_FHair17.png", },
					{ "/usual/Icon_hairCo1.png",
						"/usual/Icon_hairCo2.png", "/usual/Icon_hairCo3.png",
						"/usual/Icon_hairCo4.png", "/usual/Icon_hairCo5.png",
						"/usual/Icon_hairCo6.png", "/usual/Icon_hairCo7.png",
						"/usual/Icon_hairCo8.png", "/usual/Icon_hairCo9.png",
						"/usual/Icon_hairCo10.png", "/usual/Icon_hairCo11.png",
						"/usual/Icon_hairCo12.png", "/usual/Icon_hairCo13.png", },
					{ "/usual/Icon_skin1.png", "/usual/Icon_skin2.png",
						"/usual/Icon_skin3.png", "/usual/Icon_skin4.png",
						"/usual/Icon_skin5.png", "/usual/Icon_skin6.png",
						"/usual/Icon_skin7.png", "/usual/Icon_skin8.png", },
					{ "/girl/faceForm/Icon_FFace1.png",
						"/girl/faceForm/Icon_FFace2.png",
						"/girl/faceForm/Icon_FFace3.png",
						"/girl/faceForm/Icon_FFace4.png",
						"/girl/faceForm/Icon_FFace5.png",
						"/girl/faceForm/Icon_FFace6.png", },
					{ "/girl/face/Icon_FExpression1.png",
						"/girl/face/Icon_FExpression2.png",
						"/girl/face/Icon_FExpression3.png",
						"/girl/face/Icon_FExpression4.png",
						"/girl/face/Icon_FExpression5.png", },
					{ "/girl/suit/Icon_FSet1.png", "/girl/suit/Icon_FSet2.png",
						"/girl/suit/Icon_FSet3.png" },
					{ "/girl/top/Icon_FBody1.png",
						"/girl/top/Icon_FUpr1.png",
						"/girl/top/Icon_FUpr2.png",
						"/girl/top/Icon_FUpr3.png",
						"/girl/top/Icon_FUpr4.png",
						"/girl/top/Icon_FUpr5.png", },
					{ "/girl/low/Icon_FBody2.png",
						"/girl/low/Icon_FLwr1.png",
						"/girl/low/Icon_FLwr2.png",
						"/girl/low/Icon_FLwr3.png",
						"/girl/low/Icon_FLwr4.png",
						"/girl/low/Icon_FLwr5.png", },
					{ "/usual/hat/Icon_Hat1.png",
						"/usual/hat/Icon_Hat2.png",
						"/usual/hat/Icon_Hat3.png",
						"/usual/hat/Icon_Hat4.png",
						"/usual/hat/Icon_Hat5.png",
						"/usual/hat/Icon_Hat6.png",
						"/usual/hat/Icon_Hat7.png",
						"/usual/hat/Icon_Hat8.png",
						"/usual/hat/Icon_Hat9.png",
						"/usual/hat/Icon_Hat10.png",
						"/usual/hat/Icon_Hat11.png",
						"/usual/hat/Icon_Hat12.png", },
					{ "/usual/glove/Icon_Glove1.png",
						"/usual/glove/Icon_Glove2.png",
						"/usual/glove/Icon_Glove3.png",
						"/usual/glove/Icon_Glove4.png", },
					{ "/girl/shoe/Icon_FFoot1.png",
						"/girl/shoe/Icon_FShose1.png",
						"/girl/shoe/Icon_FShose2.png",
						"/girl/shoe/Icon_FShose3.png",
						"/girl/shoe/Icon_FShose4.png",
						"/girl/shoe/Icon_FShose5.png", },
					{ "/usual/glass/Icon_Glasses1.png",
						"/usual/glass/Icon_Glasses2.png",
						"/usual/glass/Icon_Glasses3.png",
						"/usual/glass/Icon_Glasses4.png",
						"/usual/glass/Icon_Glasses5.png" },
					{},
					{ "/girl/ear/Icon_Ear1.png", "/girl/ear/Icon_Ear2.png",
						"/girl/ear/Icon_Ear3.png", "/girl/ear/Icon_Ear4.png",
						"/girl/ear/Icon_Ear5.png", },
					{ "/girl/nekl/Icon_Neck1.png", "/girl/nekl/Icon_Neck2.png",
						"/girl/nekl/Icon_Neck3.png", "/girl/nekl/Icon_Neck4.png",
						"/girl/nekl/Icon_Neck5.png", },
					{ "/usual/wing/Icon_Wing1.png",
						"/usual/wing/Icon_Wing2.png",
						"/usual/wing/Icon_Wing3.png",
						"/usual/wing/Icon_Wing4.png",
						"/usual/wing/Icon_Wing5.png", },
					{ "/usual/tail/Icon_Tail1.png",
						"/usual/tail/Icon_Tail2.png",
						"/usual/tail/Icon_Tail3.png" },
					{ "/usual/back/Icon_Back1.png", "/usual/back/Icon_Back2.png",
						"/usual/back/Icon_Back3.png", "/usual/back/Icon_Back4.png",
						"/usual/back/Icon_Back5.png", "/usual/back/Icon_Back6.png",
						"/usual/back/Icon_Back7.png", "/usual/back/Icon_Back8.png",
						"/usual/back/Icon_Back9.png", "/usual/back/Icon_Back10.png" },
					{ "/usual/frame/Icon_Frame2.png",
						"/usual/frame/Icon_Frame3.png", "/usual/frame/Icon_Frame4.png",
						"/usual/frame/Icon_Frame5.png", "/usual/frame/Icon_Frame6.png",
						"/usual/frame/Icon_Frame8.png", "/usual/frame/Icon_Frame9.png",
						"/usual/frame/Icon_Frame10.png" },
					{ "/usual/words/Icon_pao_01.png",
						"/usual/words/Icon_pao_02.png",
						"/usual/words/Icon_pao_03.png",
						"/usual/words/Icon_pao_04.png",
						"/usual/words/Icon_pao_05.png",
						"/usual/words/Icon_pao_06.png",
						"/usual/words/Icon_pao_07.png",
						"/usual/words/Icon_pao_08.png",
						"/usual/words/Icon_pao_09.png",
						"/usual/words/Icon_pao_10.png",
						"/usual/words/Icon_pao_11.png",
						"/usual/words/Icon_pao_12.png",
						"/usual/words/Icon_pao_13.png",
						"/usual/words/Icon_pao_14.png",
						"/usual/words/Icon_pao_15.png",
						"/usual/words/Icon_pao_16.png",
						"/usual/words/Icon_pao_17.png",
						"/usual/words/Icon_pao_18.png",
						"/usual/words/Icon_pao_19.png",
						"/usual/words/Icon_pao_20.png" }
			};
			break;
		case 1:
			iconPaths = new String[][] {
					{ "/usual/Icon_girl.png", "/usual/Icon_boy.png", },
					{ "/action/Icon_Ani1.png", "/action/Icon_Ani2.png",
						"/action/Icon_Ani3.png", "/action/Icon_Ani4.png",
						"/action/Icon_Ani5.png", "/action/Icon_Ani7.png",
						"/action/Icon_Ani8.png", "/action/Icon_Ani9.png",
						"/action/Icon_Ani10.png", "/action/Icon_Ani11.png",
						"/action/Icon_Ani12.png", "/action/Icon_Ani13.png",
						"/action/Icon_Ani15.png", "/action/Icon_Ani22.png" },//动作
					{ "/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png",
						"/options/options2.png", "/options/options2.png", },
					{ "/boy/hair/Icon_MHair1.png",
						"/boy/hair/Icon_MHair2.png", "/boy/hair/Icon_MHair3.png",
						"/boy/hair/Icon_MHair5.png", "/boy/hair/Icon_MHair6.png",
						"/boy/hair/Icon_MHair7.png", "/boy/hair/Icon_MHair8.png",
						"/boy/hair/Icon_MHair9.png", "/boy/hair/Icon_MHair10.png",
						"/boy/hair/Icon_MHair11.png", },
					{ "/usual/Icon_hairCo1.png", "/usual/Icon_hairCo2.png",
						"/usual/Icon_hairCo3.png", "/usual/Icon_hairCo4.png",
						"/usual/Icon_hairCo5.png", "/usual/Icon_hairCo6.png",
						"/usual/Icon_hairCo7.png", "/usual/Icon_hairCo8.png",
						"/usual/Icon_hairCo9.png", "/usual/Icon_hairCo10.png",
						"/usual/Icon_hairCo11.png", "/usual/Icon_hairCo12.png",
						"/usual/Icon_hairCo13.png", },
					{ "/usual/Icon_skin1.png", "/usual/Icon_skin2.png",
						"/usual/Icon_skin3.png", "/usual/Icon_skin4.png",
						"/usual/Icon_skin5.png", "/usual/Icon_skin6.png",
						"/usual/Icon_skin7.png", "/usual/Icon_skin8.png", },
					{ "/boy/faceForm/Icon_MFace1.png",
						"/boy/faceForm/Icon_MFace2.png",
						"/boy/faceForm/Icon_MFace3.png",
						"/boy/faceForm/Icon_MFace4.png",
						"/boy/faceForm/Icon_MFace5.png",
						"/boy/faceForm/Icon_MFace6.png", },
					{ "/boy/face/Icon_MExpression1.png",
						"/boy/face/Icon_MExpression2.png",
						"/boy/face/Icon_MExpression3.png",
						"/boy/face/Icon_MExpression4.png",
						"/boy/face/Icon_MExpression5.png", },
					{ "/boy/suit/Icon_MSet1.png", "/boy/suit/Icon_MSet2.png",
						"/boy/suit/Icon_MSet3.png" },
					{ "/boy/top/Icon_MBody1.png", "/boy/top/Icon_MUpr1.png",
						"/boy/top/Icon_MUpr2.png", "/boy/top/Icon_MUpr3.png",
						"/boy/top/Icon_MUpr4.png", "/boy/top/Icon_MUpr5.png", },
					{ "/boy/low/Icon_MBody2.png" , "/boy/low/Icon_MLwr1.png",
						"/boy/low/Icon_MLwr2.png" , "/boy/low/Icon_MLwr3.png",
						"/boy/low/Icon_MLwr4.png" , "/boy/low/Icon_MLwr5.png"  },
					{ "/usual/hat/Icon_Hat1.png", "/usual/hat/Icon_Hat2.png",
						"/usual/hat/Icon_Hat3.png", "/usual/hat/Icon_Hat4.png",
						"/usual/hat/Icon_Hat5.png", "/usual/hat/Icon_Hat6.png",
						"/usual/hat/Icon_Hat7.png", "/usual/hat/Icon_Hat8.png",
						"/usual/hat/Icon_Hat9.png", "/usual/hat/Icon_Hat10.png",
						"/usual/hat/Icon_Hat11.png", "/usual/hat/Icon_Hat12.png", },
					{ "/usual/glove/Icon_Glove1.png", "/usual/glove/Icon_Glove2.png",
						"/usual/glove/Icon_Glove3.png", "/usual/glove/Icon_Glove4.png", },
					{ "/boy/shoe/Icon_MFoot1.png", "/boy/shoe/Icon_MShose1.png",
						"/boy/shoe/Icon_MShose2.png", "/boy/shoe/Icon_MShose3.png",
						"/boy/shoe/Icon_MShose4.png", "/boy/shoe/Icon_MShose5.png" },
					{ "/usual/glass/Icon_Glasses1.png", "/usual/glass/Icon_Glasses2.png",
						"/usual/glass/Icon_Glasses3.png", "/usual/glass/Icon_Glasses4.png",
						"/usual/glass/Icon_Glasses5.png" },
					{ "/boy/cha/Icon_Bread1.png", "/boy/cha/Icon_Bread2.png", },
					{},
					{ "/girl/nekl/Icon_Neck4.png" },
					{ "/usual/wing/Icon_Wing1.png", "/usual/wing/Icon_Wing2.png",
						"/usual/wing/Icon_Wing3.png", "/usual/wing/Icon_Wing4.png",
						"/usual/wing/Icon_Wing5.png", },
					{ "/usual/tail/Icon_Tail1.png", "/usual/tail/Icon_Tail2.png",
						"/usual/tail/Icon_Tail3.png" },
					{ "/usual/back/Icon_Back1.png", "/usual/back/Icon_Back2.png",
						"/usual/back/Icon_Back3.png", "/usual/back/Icon_Back4.png",
						"/usual/back/Icon_Back5.png", "/usual/back/Icon_Back6.png",
						"/usual/back/Icon_Back7.png", "/usual/back/Icon_Back8.png",
						"/usual/back/Icon_Back9.png", "/usual/back/Icon_Back10.png" },
					{ "/usual/frame/Icon_Frame2.png", "/usual/frame/Icon_Frame3.png",
						"/usual/frame/Icon_Frame4.png", "/usual/frame/Icon_Frame5.png",
						"/usual/frame/Icon_Frame6.png", "/usual/frame/Icon_Frame8.png",
						"/usual/frame/Icon_Frame9.png",
						"/usual/frame/Icon_Frame10.png" },
					{ "/usual/words/Icon_pao_01.png",
						"/usual/words/Icon_pao_02.png",
						"/usual/words/Icon_pao_03.png",
						"/usual/words/Icon_pao_04.png",
						"/usual/words/Icon_pao_05.png",
						"/usual/words/Icon_pao_06.png",
						"/usual/words/Icon_pao_07.png",
						"/usual/words/Icon_pao_08.png",
						"/usual/words/Icon_pao_09.png",
						"/usual/words/Icon_pao_10.png",
						"/usual/words/Icon_pao_11.png",
						"/usual/words/Icon_pao_12.png",
						"/usual/words/Icon_pao_13.png",
						"/usual/words/Icon_pao_14.png",
						"/usual/words/Icon_pao_15.png",
						"/usual/words/Icon_pao_16.png",
						"/usual/words/Icon_pao_17.png",
						"/usual/words/Icon_pao_18.png",
						"/usual/words/Icon_pao_19.png",
						"/usual/words/Icon_pao_20.png" } };
			break;
		default:
			break;
		}

		optionCounts = null;
		// optionCounts is static and sized from the name table, so it reflects the most recent
		// gender loaded; loadThumbnails sizes its array from it.
		optionCounts = new int[optionNames.length];
		for (int i = 0; i < optionCounts.length; i++) {
			optionCounts[i] = optionNames[i].length;

			// Prints path and name counts side by side; they differ for rows 0, 4 and 5, which
			// have names but no paths.
			System.out.println("资源长度:" + meshPaths[i].length + "  名字长度:"
					+ optionNames[i].length);
		}

		//------------------------------------------------------------------------------------------------
		if (gender == 0)
		{
			maskPaths = null;
			// Six rows, in the order buildTexture and setPart index them: hair, face, suit, top,
			// bottom and shoes, each following the option order of its slot.
			maskPaths = new String[][] {
					{
						"/girl/hair/FHair1M.png",
						"/girl/hair/FHair3M.png",
						"/girl/hair/FHair4M.png",
						"/girl/hair/FHair5M.png",
						"/girl/hair/FHair6M.png",
						"/girl/hair/FHair9M.png",
						"/girl/hair/FHair10M.png",
						"/girl/hair/FHair11M.png",
						"/girl/hair/FHair12M.png",
						"/girl/hair/FHair13M.png",
						"/girl/hair/FHair14M.png",
						"/girl/hair/FHair15M.png",
						"/girl/hair/FHair16M.png",
						"/girl/hair/FHair17M.png",} ,
					{
						"/girl/faceForm/FFace1M.png",
						"/girl/faceForm/FFace2M.png",
						"/girl/faceForm/FFace3M.png",
						"/girl/faceForm/FFace4M.png",
						"/girl/faceForm/FFace5M.png",
						"/girl/faceForm/FFace6M.png",
						},
					{
						"/girl/suit/FSet1-2M.png",
						"/girl/suit/FSet2-2M.png",
						"/girl/suit/FSet3-2M.png"} ,
					{
						"/girl/top/FBody1M.png",
						"/girl/top/FUpr1M.png",
						"/girl/top/FUpr2M.png",
						"/girl/top/FUpr3M.png",
						"/girl/top/FUpr4M.png",
						"/girl/top/FUpr5M.png",
						},
					{
						"/girl/low/FBody2M.png",
						"/girl/low/FLwr1M.png",
						"/girl/low/FLwr2M.png",
						"/girl/low/FLwr3M.png",
						"/girl/low/FLwr4M.png",
						"/girl/low/FLwr5M.png"
						},
					{
						"/girl/shoe/FFoot1M.png",
						"/girl/shoe/FShose1M.png",
						"/girl/shoe/FShose2M.png",
						"/girl/shoe/FShose3M.png",
						"/girl/shoe/FShose4M.png",
						"/girl/shoe/FShose5M.png",} 		
			};
		}
		else if (gender == 1)
		{
			maskPaths = null;
			maskPaths = new String[][] { 
					{
						"/boy/hair/MHair1M.png",
						"/boy/hair/MHair2M.png",
						"/boy/hair/MHair3M.png",
						"/boy/hair/MHair5M.png",
						"/boy/hair/MHair6M.png",
						"/boy/hair/MHair7M.png",
						"/boy/hair/MHair8M.png",
						"/boy/hair/MHair9M.png",
						"/boy/hair/MHair10M.png",
						"/boy/hair/MHair11M.png"
						},
					{ "/boy/faceForm/MFace1M.png",
						"/boy/faceForm/MFace2M.png",
						"/boy/faceForm/MFace3M.png",
						"/boy/faceForm/MFace4M.png",
						"/boy/faceForm/MFace5M.png",
						"/boy/faceForm/MFace6M.png",},
					{
						"/boy/suit/MSet1-2M.png",
						"/boy/suit/MSet2-2M.png",
						"/boy/suit/MSet3-2M.png"} ,
					{
						"/boy/top/MBody1M.png",
						"/boy/top/MUpr1M.png",
						"/boy/top/MUpr2M.png",
						"/boy/top/MUpr3M.png",
						"/boy/top/MUpr4M.png",
						"/boy/top/MUpr5M.png",
						},
					{
						"/boy/low/MBody2M.png",
						"/boy/low/MLwr1M.png",
						"/boy/low/MLwr2M.png",
						"/boy/low/MLwr3M.png",
						"/boy/low/MLwr4M.png",
						"/boy/low/MLwr5M.png"
						},
					{
						"/boy/shoe/MFoot1M.png",
						"/boy/shoe/MShose1M.png",
						"/boy/shoe/MShose2M.png",
						"/boy/shoe/MShose3M.png",
						"/boy/shoe/MShose4M.png",
						"/boy/shoe/MShose5M.png"} } ;								
		}

		switch (gender) {
		case 0:
			// Parallel to maskPaths row for row and index for index; tint always takes one entry
			// from each at the same position.
			texturePaths = new String[][] {
					{ "/girl/hair/FHair1.png",//hair
						"/girl/hair/FHair3.png",
						"/girl/hair/FHair4.png",
						"/girl/hair/FHair5.png",
						"/girl/hair/FHair6.png",
						"/girl/hair/FHair9.png",
						"/girl/hair/FHair10.png",
						"/girl/hair/FHair11.png",
						"/girl/hair/FHair12.png",
						"/girl/hair/FHair13.png",
						"/girl/hair/FHair14.png",
						"/girl/hair/FHair15.png",
						"/girl/hair/FHair16.png",
						"/girl/hair/FHair17.png", } ,
					{ "/girl/faceForm/FFace1.png",//face
						"/girl/faceForm/FFace2.png",
						"/girl/faceForm/FFace3.png",
						"/girl/faceForm/FFace4.png",
						"/girl/faceForm/FFace5.png",
						"/girl/faceForm/FFace6.png", },
					{ "/girl/suit/FSet1-2.png",//SUIT
						"/girl/suit/FSet2-2.png",
						"/girl/suit/FSet3-2.png"} ,
					{ "/girl/top/FBody1.png",//top
						"/girl/top/FUpr1.png",
						"/girl/top/FUpr2.png",
						"/girl/top/FUpr3.png",
						"/girl/top/FUpr4.png",
						"/girl/top/FUpr5.png", },
					{ "/girl/low/FBody2.png",//low
						"/girl/low/FLwr1.png",
						"/girl/low/FLwr2.png",
						"/girl/low/FLwr3.png",
						"/girl/low/FLwr4.png",
						"/girl/low/FLwr5.png", },
					{ "/girl/shoe/FFoot1.png",//shoe
						"/girl/shoe/FShose1.png",
						"/girl/shoe/FShose2.png",
						"/girl/shoe/FShose3.png",
						"/girl/shoe/FShose4.png",
						"/girl/shoe/FShose5.png", }};
			break;
		case 1:
			texturePaths = new String[][] { 
					{ "/boy/hair/MHair1.png",//hair
						"/boy/hair/MHair2.png",
						"/boy/hair/MHair3.png",
						"/boy/hair/MHair5.png",
						"/boy/hair/MHair6.png",
						"/boy/hair/MHair7.png",
						"/boy/hair/MHair8.png",
						"/boy/hair/MHair9.png",
						"/boy/hair/MHair10.png",
						"/boy/hair/MHair11.png" },
					{ "/boy/faceForm/MFace1.png",
						"/boy/faceForm/MFace2.png",
						"/boy/faceForm/MFace3.png",
						"/boy/faceForm/MFace4.png",
						"/boy/faceForm/MFace5.png",
						"/boy/faceForm/MFace6.png", },
					{ "/boy/suit/MSet1-2.png",//SUIT
						"/boy/suit/MSet2-2.png",
						"/boy/suit/MSet3-2.png"} ,
					{ "/boy/top/MBody1.png",//top
						"/boy/top/MUpr1.png",
						"/boy/top/MUpr2.png",
						"/boy/top/MUpr3.png",
						"/boy/top/MUpr4.png",
						"/boy/top/MUpr5.png", },
					{ "/boy/low/MBody2.png",//low
						"/boy/low/MLwr1.png",
						"/boy/low/MLwr2.png",
						"/boy/low/MLwr3.png",
						"/boy/low/MLwr4.png",
						"/boy/low/MLwr5.png", },
					{ "/boy/shoe/MFoot1.png",//shoe
						"/boy/shoe/MShose1.png",
						"/boy/shoe/MShose2.png",
						"/boy/shoe/MShose3.png",
						"/boy/shoe/MShose4.png",
						"/boy/shoe/MShose5.png" } };
			break;
		default:
			break;
		}

	}

}// GirlBoyAvatar
