/*
 * Builds server endpoint addresses on demand: each method prepends a base URL read through
 * Constant.getValue (key CMS, IDS, CMSBASE or IP) to a fixed path. Templates holding %s are meant
 * for String.format, whose arguments fill the placeholders in the order they appear in the query
 * string, not the order any note above lists them. A key missing from the configuration yields an
 * empty base, leaving only the relative path. Paths carry no leading slash, so each base value has
 * to end with one or the host and path run together.
 */
package com.quarelor.app.hybridapp.tool;

public class ApiUtil{

    //获取所有话题版块
    public static String GET_FORUM_TAG_LIST(){
        // No placeholders here, so the returned string is used as is without formatting.
        return Constant.getValue("CMS") + "bbsController/getForumTagList.do";
    }
    //获取所有版块类型
    public static String  GET_FORUM_COLUMN_TYPE_LIST(){
        return  Constant.getValue("CMS") + "bbsController/getForumColumnTypeList.do";
    }
    //获取所有话题，参数为isGetMsg、isGetAttention及用户id（userId）
    public static String GET_FORUM_COLUMN_LIST(){
        // Three placeholders filled in order, e.g. String.format(GET_FORUM_COLUMN_LIST(), "1",
        // "0", "u1") ends in isGetMsg=1&isGetAttention=0&userId=u1.
        return  Constant.getValue("CMS") + "bbsController/getForumColumnList.do?isGetMsg=%s&isGetAttention=%s&userId=%s";
    }
    //关注某一话题，需在地址栅后加上用户id如：（userId=“用户id”）,话题id（columnId=话题id）
    public static String ADD_COLUMN_ATTENTION(){
        // The template puts columnId before userId, so format arguments go in that order even
        // though the note above names userId first.
        return Constant.getValue("CMS") + "bbsController/addColumnAttention.do?columnId=%s&userId=%s";
    }
    //取消关注某一话题，需在地址栅后加上用户id如：（userId=“用户id”）,话题id（columnId=话题id）
    public static String DELETE_COLUMN_ATTENTION(){
        return Constant.getValue("CMS") + "bbsController/deleteColumnAttention.do?columnId=%s&userId=%s";
    }
	//加入论堂
	public static String JOIN_TRIBUNE() {
		// From here most methods use the IDS base; the exceptions are SAVE_MOBILE_MSG on CMS,
		// DETAIL_URL on CMSBASE and PUT_TOKEN_URL on IP.
		return Constant.getValue("IDS") + "interface/joinTribune";
	}
	//退出论堂
	public static String EXIT_TRIBUNE() {
		return Constant.getValue("IDS") + "interface/exitTribune";
	}
	//手机注册
	public static String PHONE_REGISTER(){
		return Constant.getValue("IDS") + "user/phoneregister";
	}
	public static String LOGIN_QT() {
		return Constant.getValue("IDS") + "user/loginQT";
	}
	// 我的圈子
	public static String GET_MY_CIRCLE() {

		return Constant.getValue("IDS") + "article/getMyCircle?userid=%s";
	}

	// 添加收藏-
	public static String ADD_COLLECTION() {
		return Constant.getValue("IDS") + "interface/addCollection?name=%s&creator=%s";
	}

	// 获取用户的收藏目录-
	public static String GET_MY_COLLECTION() {
		return Constant.getValue("IDS") + "interface/getMyCollection?userid=%s";
	}

	// 获取收藏目录下的所有item-
	public static String GET_COLLECTION_ITEM() {
		return Constant.getValue("IDS") + "article/getArticleByCollection?collectionid=%s";
	}

	// 服务器端获取当前用户的博文-
	public static String GET_SERVER_BOWEN() {
		// Three placeholders, taken in order as userid, sfgk and state.
		return Constant.getValue("IDS") + "article/getMyArticleByState?userid=%s&sfgk=%s&state=%s";
	}

	public static String FIND_LRCHAT_BY_USER() {
		// Same path as GROUP_LIST_URL, but this one carries a userid template while that one
		// returns the bare path.
		return Constant.getValue("IDS") + "interface/findLrchatByUser?userid=%s";
	}

	// 是否加入了社区
	public static String GET_COMMUNITY_BY_USER() {
		return Constant.getValue("IDS") + "community/getCommunityByUser?userid=%s";
	}

	// 是否加入了商家
	public static String GET_MERCHANT_BY_USER() {
		return Constant.getValue("IDS") + "merchant/getMerchantByUser?userid=%s";
	}

	public static String GET_MYCOLLECT_BOWEN() {
		return Constant.getValue("IDS") + "article/getMySaveArticle?userid=%s";
	}

	// 修改个人信息-
	public static String CHANGE_PERSON_INFO() {
		return Constant.getValue("IDS") + "user/updateUser";
	}

	//消息提交
	public static String SAVE_MOBILE_MSG() {
		return Constant.getValue("CMS") + "bbsController/saveMobileMsg.do";
	}

	public static String JOIN_COMMUNITY() {
		return Constant.getValue("IDS") + "community/joinCommunity?communityid=%s&userid=%s";
	}

	public static String EXIT_COMMUNITY() {
		return Constant.getValue("IDS") + "community/exitCommunity?communityid=%s&userid=%s";
	}

	public static String JOIN_MERCHANT() {
		return Constant.getValue("IDS") + "merchant/joinMerchant?merchantid=%s&userid=%s";
	}

	public static String EXIT_MERCHANT() {
		return Constant.getValue("IDS") + "merchant/exitMerchant?merchantid=%s&userid=%s";
	}

	public static String GET_ARTICALEBK() {
		return Constant.getValue("IDS") + "article/getArticleBk?userid=%s&type=%s";
	}

	public static String GET_BW_COMMUNITY() {
		return Constant.getValue("IDS") + "community/getBwCommunity?userid=%s";
	}

	public static String GET_BW_MERCHANT() {
		return Constant.getValue("IDS") + "merchant/getBwMerchant?userid=%s";
	}

	/**
	 * 获取搜索结果的博文
	 */
	public static String SEARCH_BOW_URL() {
		return Constant.getValue("IDS") + "article/serachArticle";
	}

	/**
	 * 获取bMaster的好友列表
	 */
	public static String FRIEND_LIST_URL() {
		return Constant.getValue("IDS") + "interface/myBkfriendList";
	}

	/**
	 * 获取当前用户二维码信息
	 */
	public static String USER_QRCODER_URL() {
		return Constant.getValue("IDS") + "user/qRCoder?userid=%s";
	}

	/**
	 * 获取bMaster的信息
	 * 需要参数：bMaster的UserId
	 */
	public static String BMASTER_INFO_URL() {
		return Constant.getValue("IDS") + "user/myHomepage?userid=%s";
	}

	/**
	 * 根据关键字查询bmaster
	 */
	public static String SEARCH_FRIEND_URL() {
		return Constant.getValue("IDS") + "interface/getBkfriendByName";
	}

	/**
	 * 添加好友
	 */
	public static String ADDFRIEND_URL() {
		return Constant.getValue("IDS") + "interface/addBkfriend";
	}

	/**
	 * 获取群组列表
	 */
	public static String GROUP_LIST_URL() {
		return Constant.getValue("IDS") + "interface/findLrchatByUser";
	}

	public static String GET_FRIEND_POST_LIST() {
		return Constant.getValue("IDS") + "interface/myRequestBkfriend";
	}

	/**
	 * 获取博文详情地址
	 */
	public static String DETAIL_URL() {
		// Built on CMSBASE and pointing at an HTML page rather than a service path; its
		// placeholders take userid, msgid and username in that order.
		return Constant.getValue("CMSBASE") + "lrsq/bwxq/bwxq.html?userid=%s&msgid=%s&username=%s";
	}

	/**
	 * 获取某个圈子的博文
	 */
	public static String GET_BW_ARTICLE_BY_CRICLE() {
		// Placeholders are circleid, type and flag, in that order.
		return Constant.getValue("IDS") + "article/getBwArticleByCircle?circleid=%s&type=%s&flag=%s";
	}

	//最新圈子
	public static String GET_SY_ARTICLE_BY_CIRCLE() {
		return Constant.getValue("IDS") + "article/getSyArticleByCircle?type=%s";
	}

	//最新博主
	public static String GET_MY_ARTICLE_BY_BK_FRIEND() {
		return Constant.getValue("IDS") + "article/getMyArticleByBkfriend?userid=%s";
	}

	//最新博文
	public static String GET_MY_ARTICLE_BY_CIRCLE() {
		// Here userid is the last of three placeholders, after circleid and type.
		return Constant.getValue("IDS") + "article/getMyArticleByCircle?circleid=%s&type=%s&userid=%s";
	}

	//查询首页推荐的博文
	public static String GET_TJ_ARTICLE() {
		return Constant.getValue("IDS") + "article/getTjArticle";
	}

	/**
	 * 回复朋友消息
	 */
	public static String REPLY_BKFRIEND_URL() {
		return Constant.getValue("IDS") + "interface/replyBkfriend";
	}

	public static String PUT_TOKEN_URL() {
		// The only endpoint on the IP base, so it follows whatever host that key names,
		// independently of IDS and CMS.
		return Constant.getValue("IP") + "truePBOCS/mobLogin_saveMobToken.do";
	}
	//查询锚点数据
	public static String GET_ANCHOR_ARTICLE() {
		// anchor fills the first placeholder and userid the second.
		return Constant.getValue("IDS") + "article/getAnchorArticle?anchor=%s&userid=%s";
	}
}
