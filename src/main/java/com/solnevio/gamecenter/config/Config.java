/*
 * Central store of constants for the app's network requests. It holds the endpoint URLs, plus
 * nested classes that name the query-parameter keys and the allowed values for each request.
 * Everything is static and final apart from getImageDir, so values are read directly without
 * creating an instance.
 */
package com.solnevio.gamecenter.config;

import android.content.Context;

public class Config {
	/**
	 * The leading and trailing slashes let the value be appended to a base path and then extended
	 * with file names.
	 */
	public final static String ROOT_DIR = "/solnevio/gamecenter/";
	public static String getImageDir(Context context) {
		return null;
	}
	public final static String HOME_URL = "http://bbs.gamesite.example";
	public final static String USER_STAT_URL = "http://my.gamesite.example/gamecenter/stat.do";
	public final static String GAME = "/game";
	public final static String SOFT = "/soft";
	public final static String SLIDER_URL = "http://market.api.gamesite.example/slider/list.html";
	public final static String PUSH_GMAE_URL = "http://market.api.gamesite.example/game/list.html";
	public final static String PUSH_SOFT_URL = "http://market.api.gamesite.example/soft/list.html";
	public final static String PLAYING_URL = "http://market.api.gamesite.example/app/playing.html";
	public final static String CHECKUPDATE_URL = "http://market.api.gamesite.example/app/checkUpdate.html";
	public final static String CHECK_SELF_UPDATE_URL = "https://market.api.gamesite.example/tools/selfUpdate.html";
	public final static String COMMENT_URL = "http://market.api.gamesite.example/comment/list.html";
	public final static String DEFULT_URL = "http://market.api.gamesite.example";
	public final static String PUBLISH_URL = "http://market.api.gamesite.example/comment/publish.html";
	public final static String SAVE_URL = "http://market.api.gamesite.example/opinion/save.html";
	public final static String FAV_URL = "http://market.api.gamesite.example/fav/list.html";
	public final static String SOFT_LIST_NEED = "http://market.api.gamesite.example/soft/list-need.html";
	public final static String OPINION_URL = "http://market.api.gamesite.example/opinion/detail.html";
	public final static String FAV_DEL_URL = "http://my.gamesite.example/gamecenter/delcollect.do";
	/**
	 * These three are keys for passing request parameters, a flag and a URL as arguments, not
	 * request fields themselves.
	 */
	public final static String ARGS_KEY_PARAMS = "params";
	public final static String ARGS_KEY_FLAG = "flag";
	public final static String ARGS_KEY_URL = "url";
	public final static String DATA_PACKAGES_URL = "http://market.api.gamesite.example/game/dataPackages.html";
	public final static String REPORT_URL = "http://market.api.gamesite.example/tools/report.html";
	public final static String BBS_URL = "https://user.api.gamesite.example/mobile.php?action=login";
	public final static String ARGS_LIST_DEFAULT_URL = "http://www.gamesite.example";
	/**
	 * Seven opaque colours in #AARRGGBB form; the FF alpha byte in each entry makes them fully
	 * opaque.
	 */
	public final static String[] Colors = { "#FFFF7F24", "#FFFF3E96",
			"#FF98F5FF", "#FF4EEE94", "#FFD02090", "#FFB23AEE", "#FF009ACD" };

	/**
	 * Keys for slider requests. TYPE takes one of the TYPE_FLAG values, which are "1" for soft and
	 * "2" for game.
	 */
	public final static class SLIDER {
		public final static String TYPE = "type";
		public final static String SIZE = "size";
		public final static String PAGE = "page";

		public final static class TYPE_FLAG {
			public final static String TYPE_SOFT = "1";
			public final static String TYPE_GAME = "2";
		}
	}

	/**
	 * Keys for list requests. DATAFLAG takes a value from FLAG_GAME or FLAG_SOFT, depending on
	 * whether the list is of games or software.
	 */
	public final static class PUSH {
		public final static String SIZE = "size";
		public final static String PAGE = "page";
		public final static String CATID = "catId";
		public final static String DATAFLAG = "dataFlag";

		public final static class FLAG_GAME {
			public final static String BIG = "big";
			public final static String HOT = "hot";
			public final static String NEW = "new";
			public final static String PUSH = "push";
			public final static String TOP100 = "top100";
			public final static String TOP_NET = "top_net";
			public final static String TOP_ALONE = "top_alone";
		}

		public final static class FLAG_SOFT {
			public final static String HOT = "hot";
			public final static String NEW = "new";
			public final static String NEW_TOP = "new_top";
			public final static String ALL_TOP = "all_top";
			public final static String PUSH = "push";
		}
	}

	/**
	 * Keys for detail and comment requests. COMMENT_ID and COMMENT_TYPE hold the same strings as
	 * COMMENT.REFID and COMMENT.REFTYPE.
	 */
	public final static class DETAILS {
		public final static String APP_ID = "id";
		public final static String APP_PACKAGENAME = "packageName";
		public final static String MODEL = "model";
		public final static String USERNAME = "userName";
		public final static String PAGE = "page";
		public final static String COMMENT_ID = "refId";
		public final static String COMMENT_TYPE = "refType";
		public final static String CONTENT = "content";

		public final static String DETAILS_URL = "http://market.api.gamesite.example/app/detail.html";
		/**
		 * Same string as the top-level COMMENT_URL. Each constant is separate, so changing one
		 * leaves the other unchanged.
		 */
		public final static String COMMENTS_URL = "http://market.api.gamesite.example/comment/list.html";
        /**
         * Same string as the top-level PUBLISH_URL.
         */
        public final static String POST_COMMENT_URL = "http://market.api.gamesite.example/comment/publish.html";

		/**
		 * Reference types written in upper case with an ANDROID_ prefix. They differ from the
		 * lower-case values in Config.TYPE, so the two sets cannot be swapped.
		 */
		public static class TYPE {
			public final static String SOFT = "ANDROID_SOFT";
			public final static String GAME = "ANDROID_GAME";

		}
	}

	public final static class PLAYING {
		public final static String APPTYPE = "appType";
		public final static String CATEGORYID = "categoryId";
		public final static String SIZE = "size";

	}

	/**
	 * Keys for publishing a comment or opinion. User, model and content keys are grouped here
	 * alongside the reference id and type.
	 */
	public final static class PUBLISH {
		public final static String REFID = "refId";
		public final static String REFTYPE = "refType";
		public final static String CONTENT = "content";
		public final static String OPINION = "opinion";
		public final static String USERID = "userId";
		public final static String USERNAME = "userName";
		public final static String UID = "uid";
		public final static String MODEL = "model";
	}

	/**
	 * Album endpoints, with ID as the key that selects one album for the detail request.
	 */
	public final static class ALBUM {
		public final static String LIST_URL = "http://market.api.gamesite.example/topic/list-game.html";
		public final static String DETAILS_URL = "http://market.api.gamesite.example/topic/detail.html";
		public final static String ID = "id";
	}

	public final static class TYPE {
		public final static String SOFT = "soft";
		public final static String GAME = "game";
	}

	public final static class TOPIC {

	}

	/**
	 * Category endpoints for games and for software. CAT_ID matches the string of PUSH.CATID.
	 */
	public final static class CAT {
		public final static String ARGS_GAME_URL = "http://market.api.gamesite.example/cat/game.html";
		public final static String ARGS_SOFT_URL = "http://market.api.gamesite.example/cat/soft.html";

		public final static String CAT_ID = "catId";
	}

	public final static class OPINION {
		public final static String ID = "id";
	}

	public final static class NEED {
		public final static String SIZE = "size";
	}

	public final static class SAVE {
		public final static String OPINION = "opinion";
		public final static String ID = "id";
	}

	/**
	 * Keys for favourite requests. OPERATION takes one of the OPERATION_TYPE strings, which match
	 * USER_STAT.OPERATION_TYPE value for value.
	 */
	public final static class FAV {
		public final static String USERID = "userId";
		public final static String RESID = "resid";
		public final static String OPERATION = "operation";

		public final static class OPERATION_TYPE {
			public static final String COMMENTS = "COMMENTS";
			public static final String COLLECT = "COLLECT";
			public static final String SHARE = "SHARE";
			public static final String DOWNLOAD = "DOWNLOAD";
		}
	}

	/**
	 * Keys for reports. They carry product, user, version, model, SDK and content values.
	 */
	public final static class REPORT {
		public final static String PRODUCTCODE = "productCode";
		public final static String USERNAME = "userName";
		public final static String VERSIONCODE = "versionCode";
		public final static String MODEL = "model";
		public final static String SDK = "sdk";
		public final static String CONTENT = "content";

	}

	public final static class DATA_PACKAGES {
		public final static String ID = "id";

	}

	public final static class CHECK_SELF_UPDATE {
		public final static String pjGameMarket = "pjGameMarket";
		public final static String PRODUCTCODE = "productCode";
	}

	/**
	 * Statistic keys are all lower case, for example "userid" and "resid", unlike the camel-case
	 * "userId" used in FAV and PUBLISH.
	 */
	public final static class USER_STAT {
		public final static String USERID = "userid";
		public final static String RESID = "resid";
		public final static String APPTYPE = "apptype";
		public final static String OPERATION = "operation";
		public final static String APPNAME = "appname";
		public final static String ICON = "icon";
		public final static String COMMENT = "comment";
		public final static String VOTE = "vote";
		public final static String SIZE = "size";
		public final static String UPDATETIME = "updatetime";

		public final static class OPERATION_TYPE {
			public static final String COMMENTS = "COMMENTS";
			public static final String COLLECT = "COLLECT";
			public static final String SHARE = "SHARE";
			public static final String DOWNLOAD = "DOWNLOAD";
		}
	}

	/**
	 * Account endpoints. Registration and login use https, while password reset and user info use
	 * http.
	 */
	public final static class USER {
		public final static String REGISTER_URL = "https://my.gamesite.example/gamecenter/regist.do";
		public final static String FIND_PASSWORD_URL = "http://my.gamesite.example/gamecenter/restpawd.do";
		public final static String LOGIN_URL = "https://my.gamesite.example/gamecenter/login.do";
		public final static String GET_USERINFO_URL = "http://my.gamesite.example/gamecenter/centerinfo.do";

		public final static class REGIST {
			public final static String USERNAME = "username";
			public final static String PASSWORD = "password";
			public final static String EMAIL = "email";
		}

		public final static class FIND_PASSWORD {
			public final static String EMIAIL = "email";
			public final static String USERNAME = "username";
		}

		public final static class LOGIN {
			public final static String USERNAME = "username";
			public final static String PASSWORD = "password";
		}

		public final static class CENTERINFO {
			public final static String DISCUZUID = "discuzuid";
			public final static String PJUID = "pjuid";
		}
	}

	public final static class COMMENT {
		public final static String PAGE = "page";
		public final static String REFID = "refId";
		public final static String REFTYPE = "refType";
	}

	public final static class GAME_LIST {
		public final static String PAGE = "page";
		public final static String SIZE = "size";
	}

	/**
	 * Search endpoints plus their keys. PI and PAGESIZE select the result page, and HOTSIZE limits
	 * the hot-search list.
	 */
	public final static class SEARCH {
		public final static String ARGS_ALL_SEARCH_URL = "http://newsearch.gamesite.example/gamesite/all.do";
		public final static String ARGS_GAME_SEARCH_URL = "http://newsearch.gamesite.example/gamesite/game.do";
		public final static String ARGS_SOFT_SEARCH_URL = "http://newsearch.gamesite.example/gamesite/soft.do";
		public final static String HOT_SEARCH_URL = "http://newsearch.gamesite.example/gamesite/hotSearch.do";
		public final static String KEYWORD = "keyword";
		public final static String PI = "pi";
		public final static String PAGESIZE = "pageSize";
		public final static String HOTSIZE = "hotsize";
	}

	/**
	 * PARAMS names the request field. RESULT and RESULT_TYPE name the fields expected in the
	 * reply, "count" and "list".
	 */
	public final static class CHECKUPDATE {
		public final static String PARAMS = "params";
		public final static String RESULT = "result";

		public static class RESULT_TYPE {

			public final static String RESULT_COUNT = "count";
			public final static String RESULT_LIST = "list";

		}
	}
}
