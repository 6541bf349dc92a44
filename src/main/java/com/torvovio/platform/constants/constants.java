/*
 * Holds the client's server endpoint URLs as public static final String fields, together with an
 * app id and a share key that are plain literals. Each endpoint field joins the base returned by
 * getRequestServerUrl() to a fixed controller path ending in .do. The initializers run top to
 * bottom when the class is first initialized, and from then on every URL field keeps that value.
 * Several fields resolve to the same URL, for instance CAR_DETAILS and VEHICLE_DETAILS, or
 * RENTALLIST and MINE_RENTAL_LIST, so editing one path leaves its twin unchanged.
 */
package com.torvovio.platform.constants;

/**
 * Endpoint table for the app. Every URL below is built once, when this class is first loaded, by
 * prefixing a path to getRequestServerUrl(). The system property SERVER_PROPERTY, when set before
 * this class loads, replaces SERVER_PRE and SERVER_IP (e.g. "http://127.0.0.1:8080"); otherwise
 * the given host is used.
 */
public class constants {

	//腾讯云通信APPID

	public static final String  APPID = "YOUR_APP_ID";




	/** HTTPS  */
	public static final String SERVER_PRE = "https://";



	/** 服务器地址 */
	public static final String SERVER_IP = "www.server.example";



	/** System property that points the app at another server, scheme and host (and port) only. */
	public static final String SERVER_PROPERTY = "platform.server";

	/** 请求服务器路径名称前缀。 */
	public static final String SERVER_NAME = "Crane";



	/**
	 * A plain literal that is not built from getRequestServerUrl(), so the server override
	 * property has no effect on it.
	 */
	public static final String SHAREP = "cranceshare";


	/**
	 * Static, so each endpoint initializer below can call it while the class is still
	 * initializing. The fields it reads (SERVER_PRE, SERVER_IP, SERVER_NAME, SERVER_PROPERTY) are
	 * static final Strings set from literals. That makes them compile-time constants that are
	 * inlined, so they are never seen as null here, even though this method runs part-way through
	 * class initialization.
	 */
	public static String 	getRequestServerUrl(){
		// The builder starts empty, and every append below adds to it in order. The result is
		// therefore exactly base + "/" + SERVER_NAME, with nothing before or between the parts.
		StringBuffer sb = new StringBuffer("");
		// The property is read on every call, not cached. Each endpoint field below calls this
		// method separately, so the property is read once per field during initialization. After
		// that the fields stay fixed, but a later direct call returns a base that reflects
		// whatever the property holds at that moment. That can differ from the stored URLs if the
		// property has changed since.
		String server = System.getProperty(SERVER_PROPERTY);
		// A missing property (null) and an empty string both fall through to the built-in default.
		// A value made only of spaces is not empty, so it is used as is. For example, " " yields "
		// /Crane".
		if (server != null && server.length() > 0) {
			sb.append(server);
		} else {
			// Default branch: the scheme comes first and must end with "//" because SERVER_IP
			// holds only the host, with no separator of its own.
			sb.append(SERVER_PRE);
			sb.append(SERVER_IP);
		}
		sb.append("/");
		// The path prefix is appended last, without a trailing slash. Every endpoint field starts
		// its own path with "/", so joining the two gives exactly one slash at the seam.
		sb.append(SERVER_NAME);
		return sb.toString();
	}

	// 登陆 参数：userName，password
	public static final String LOGIN = getRequestServerUrl() + "/app_user/login.do";
	// 注册 参数：resion,chiephone,password,msg
	public static final String REGISTERED = getRequestServerUrl() + "/app_user/save.do";
	// 获取验证码
	public static final String CAPTCHAS = getRequestServerUrl() + "/app_user/sendMsg.do";
	// 忘记密码，重设密码 参数：chiephone,password,msg
	public static final String UPDATEPWD= getRequestServerUrl() + "/app_user/editPwd.do";


	/*首页*/
	// 首页加载远程图片 （参数isopen，rank）rank:1,2,3头部，：0,1左侧服务
	public static final String HOME_REMOTE_IMAGE = constants.getRequestServerUrl() + "/app_carousel/carousellist.do";

	/*租车*/
	// 租车列表 rentalid rentaltype（0为求租，1为出租） 筛选条件 adress范围，machine型号，params:以上三个条件合成
	public static final String RENTALLIST = constants.getRequestServerUrl() + "/app_rental/list_param.do";
	// 租车详情 rentalid ,userid
	public static final String RENTAL_DETAILS = constants.getRequestServerUrl() + "/app_rental/findrentalDetailById.do";
	// 车详情 id
	public static final String CAR_DETAILS = constants.getRequestServerUrl() + "/app_car/cardetails.do";
	// 租车信息发布
	public static final String RENTIN_RELEASE= constants.getRequestServerUrl() + "/app_rental/save.do";
	// 租车信息发布判断是否发布
	public static final String RENTIN_RELEASE_CHECK = constants.getRequestServerUrl() + "/app_rental/judgeRental.do";

	/*求租*/
	// 求租列表
	public static final String RENTOUT_LIST = constants.getRequestServerUrl() + "/app_findrent/findList.do";
	// 求租详情
	public static final String RENTOUT_DETAILS  = constants.getRequestServerUrl() + "/app_findrent/findrentalDetailById.do";
	// 求租信息发布 Realname Machine Desc Chiephone　Unit Fee Adress Userid　Mwhours File Madeyear Ishour
	public static final String RENTOUT_RELEASE= constants.getRequestServerUrl() + "/app_findrent/save.do";

	/*招聘*/
	// 招聘列表
	public static final String RECRUIT_LIST = constants.getRequestServerUrl() + "/app_recruitment/list_param.do";
	// 我的招聘信息（工机宝） (参数：typeid：工种id，machineid：机型id，endateid：截至时间，jobid：岗位要求id，address：工作地区，rewardtype：1 面议 ，2 面谈，pemail：邮箱地址，comaddress：公司地址，ctypeid：1月薪，2时薪,prewardid:1-1千以下2-1千至2千3-2千至3千4-3千至5千5-5千至8千6-8千以上prewardid,appcompid:String[] 职位诱惑id，title：描述，prefereid:String[],联系人，presaryhightoid:招聘工资上限，presarylowid:招聘工资下限，precogenterid:入驻，)相对应id
	public static final String RECRUIT_MINE_LIST = constants.getRequestServerUrl() + "/app_recruitment/findMyRecruitment.do";
	// 招聘信息发布
	public static final String RECRUIT_RELEASE= constants.getRequestServerUrl() + "/app_recruitment/save.do";
	// 招聘信息删除
	public static final String RECRUIT_DELETE= constants.getRequestServerUrl() + "/app_recruitment/delete.do";
	// 重新发布
	public static final String RECRUIT_REPLAY= constants.getRequestServerUrl() + "/app_recruitment/ReRelease.do";
	// 招聘详情
	public static final String RECRUIT_DETAILS = constants.getRequestServerUrl() + "/app_recruitment/findrecruitmentDatailById.do";
	// 简历列表
	public static final String RECRUIT_RESUME_LIST = constants.getRequestServerUrl() + "/app_resumerec/findListByMessageId.do";

	/*找活*/
	// 找活列表， 参数siteId:工作地区，typeId:工种，machineid：机型id,presary1:工资最小值，presary2:工资最大值
	public static final String JOB_LIST= constants.getRequestServerUrl() + "/app_findjob/list_param.do";
	// 找活信息发布  file:个人介绍，presaary:工资，siteId：工作地点id，struserid：驾驶员id，strbzuserid：班长id，strflowid：职长id
	public static final String JOB_RELEASE= constants.getRequestServerUrl() + "/app_findjob/save.do";
	// 找活详情
	public static final String JOB_DETAIL = constants.getRequestServerUrl() + "/app_findjob/findfindjobDatailById.do";

	/*客户信息*/
	// 客户信息列表 1.userid:用户id 2.state 3.keyword
	public static final String CUSTOMER_LIST = constants.getRequestServerUrl() + "/app_member/memberlist.do";
	// 客户信息详情页 参数 1：memberId,2:userId
	public static final String CUSTOMER_DETAILS = constants.getRequestServerUrl() + "/app_member/memberDetails.do";
	// 删除客户信息 1.id
	public static final String CUSTOMER_DELETE  = constants.getRequestServerUrl() + "/app_member/statedeleted.do";
	// 修改客户信息
	public static final String CUSTOMER_EDIT  = constants.getRequestServerUrl() + "/app_member/editMember.do";
	// 添加客户信息
	public static final String CUSTOMER_ADD  = constants.getRequestServerUrl() + "/app_member/saveMember.do";

	/*知识*/
	// 知识界面
	public static final String KNOW_HOME_INFO  = constants.getRequestServerUrl() + "/app_knowledge/goKnowledgeGetInfomation.do";
	// 知识政策栏目列表
	public static final String KNOW_SORT_LIST  = constants.getRequestServerUrl() + "/app_knowledge/getPerformance.do";
	// 知识政策文件列表
	public static final String KNOW_SORT_DETAIL_FILE_LIST  = constants.getRequestServerUrl() + "/app_knowledge/selectPerformancerecDatail.do";
	// 文件列表中文件详情
	public static final String KNOW_SORT_DETAIL_FILE_DETAIL  = constants.getRequestServerUrl() + "/app_knowledge/selectPerformanceFile.do";

	// 知识政策栏目列表_bak
	public static final String KNOW_SORT_DETAIL  = constants.getRequestServerUrl() + "/app_knowledge/selectPerformancerecDatail.do";
	// 知识其他栏目列表
	public static final String KNOW_OTHER_LIST  = constants.getRequestServerUrl() + "/app_knowledge/listByType.do";
	// 知识其他详情
	public static final String KNOW_DETAIL  = constants.getRequestServerUrl() + "/app_knowledge/getKnowledgeDetail.do";
	// 知识栏目第二级详情
	public static final String KNOW_DETAIL_SECOND  = constants.getRequestServerUrl() + "/app_knowledge/selectFileTitle.do";
	// 专家问答列表
	public static final String EXPERT_LIST = constants.getRequestServerUrl() + "/app_question/qusetionList.do";
	// 我要提问  提交专家问答 typeId:问题类型  question:提问问题文字
	public static final String EXPERT_ANSWER = constants.getRequestServerUrl() + "/app_question/saveQusetion.do";
	// 问题的详情   qusetionId:问题id
	public static final String EXPERT_ANSWER_DETAIL = constants.getRequestServerUrl() + "/app_question/answersetails.do";
	//　我要回答
	public static final String EXPERT_ANSWER_QUESTION = constants.getRequestServerUrl() + "/app_question/answerQuestion.do";
	// 评论接口url
	public static final String REPLYCOMMENTS = constants.getRequestServerUrl() + "/app_knowledge/save.do";
	// 评论列表url
	public static final String KNOWCOMMENTS = constants.getRequestServerUrl() + "/app_knowledge/commonlist.do";
	// 专家解答点赞接口
	public static final String EXPER_PRASIE = constants.getRequestServerUrl() + "/app_question/deletePrasie.do";
	// 知识评论点赞接口
	public static final String PRAISE = constants.getRequestServerUrl() + "/app_knowledge/toPraise.do";
	/*车辆信息*/

	// 车辆列表
	public static final String VEHICLE_LIST = constants.getRequestServerUrl() + "/app_car/carMemberlist.do";
	// 车辆添加
	public static final String VEHICLE_ADD = constants.getRequestServerUrl() + "/app_car/saveCar.do";
	// 车辆修改
	public static final String VEHICLE_EDIT = constants.getRequestServerUrl() + "/app_car/editCar.do";
	// 车辆详情
	public static final String VEHICLE_DETAILS = constants.getRequestServerUrl() + "/app_car/cardetails.do";
	// 车辆删除(参数：userid：，carid：)
	public static final String VEHICLE_DELETE  = constants.getRequestServerUrl() + "/app_car/statedeleted.do";
	// 车辆绑定 (参数：userid：，carid：，type：)
	public static final String VEHICLE_BUNDING  = constants.getRequestServerUrl() + "/app_operationrec/binding.do";
	// 车辆解绑定(参数：userid：)
	public static final String VEHICLE_UNBUNDING  = constants.getRequestServerUrl() + "/app_operationrec/unbinding.do";
	// 车辆添加号牌判断(参数：number：)
	public static final String VEHICLE_ADD_SELECTCARNUMBER  = constants.getRequestServerUrl() + "/app_car/selectCarnumber.do";
	// 车辆添加经销商判断(参数：username：)
	public static final String VEHICLE_ADD_SELECTMARCHANT  = constants.getRequestServerUrl() + "/app_user/selectMarchant.do";
	//车辆信息中子页面的车辆绑定(参数：userid：，memberid：)
	public static final String VEHICLE_SUBVEHICLE  = constants.getRequestServerUrl() + "/app_member/saveMember.do";

	/*物流信息*/
	// 物流信息列表
	public static final String ORDER_LIST = constants.getRequestServerUrl() + "/app_order/getOrderList.do";
	// 物流信息详情
	public static final String ORDER_DETAILS = constants.getRequestServerUrl() + "/app_order/getOrderDatailsById.do";
	// 物流信息添加
	public static final String ORDER_ADD = constants.getRequestServerUrl() + "/app_order/save.do";
	// 物流信息修改（实现仅修改状态）
	public static final String ORDER_EDIT = constants.getRequestServerUrl() + "/app_order/edit.do";
	// 物流信息删除(仅修改状态)
	public static final String ORDER_DELETE = constants.getRequestServerUrl() + "/app_order/delete.do";

	/*报告*/
	// 报告列表
	public static final String REPORT_LIST = constants.getRequestServerUrl() + "/app_report/findReportListByid.do";
	//　报告详情
	public static final String REPORT_DETAIL = constants.getRequestServerUrl() + "/app_report/findReportDetails.do";
	// 添加报告
	public static final String REPORT_ADD = constants.getRequestServerUrl() + "/app_report/save.do";
	// 帮助信息身份验证弹窗
	public static final String  MYCENTER_PROMPT = constants.getRequestServerUrl() + "/app_user/Identification.do";
	// 帮助信息身份验证弹窗
	public static final String  MYCENTER_MANAGE_PROMPT = constants.getRequestServerUrl() + "/app_user/mangerIdentification.do";
	// 雇主更新信息
	public static final  String EMPLOYER_UPDATEINFORMATION  = constants.getRequestServerUrl() + "/app_user/updateOwnerInfo.do";
	// 雇主获取信息
	public static final  String EMPLOYER_GETINFORMATION  = constants.getRequestServerUrl() + "/app_user/selectOwnerInfo.do";
	// 雇主 重新发布
	public static final String EMPLOYER_RENTOUT_RELEASE= constants.getRequestServerUrl() + "/app_findrent/afreshFindRental.do";
	// 雇主 删除
	public static final String EMPLOYER_RENTOUT_DELETE= constants.getRequestServerUrl() + "/app_findrent/updateDelete.do";
	// 雇主 完成
	public static final String EMPLOYER_RENTOUT_DONE= constants.getRequestServerUrl() + "/app_findrent/updateRentalstate.do";

	/*工作圈*/
	// 圈子列表
	public static final String CIRCLE_LIST = constants.getRequestServerUrl() + "/app_post/list.do";
	// 查询圈子评论  参数postid（帖子id)
	public static final  String CIRCLE_GETCOMMENT = constants.getRequestServerUrl() + "/app_post/getPostComment.do";
	// 发帖 参数content（帖子内容）
	public static final String CIRCLE_SENDPOST = constants.getRequestServerUrl() + "/app_post/save.do";
	// 图片上传
	public static final String CIRCLE_SAVEFILE = constants.getRequestServerUrl() + "/app_post/saveFile.do";
	// 好友列表
	public static final String CIRCLE_FRIEND = constants.getRequestServerUrl() + "/app_friendrec/list.do";
	// 查询好友列表 ，参数 用户货delesebyid
	public static final String CIRCLE_SEARCH_FRIEND = constants.getRequestServerUrl() + "/app_friendrec/queryUser.do";
	// 评论回复
	public static final String CIRCLE_REPLAY = constants.getRequestServerUrl() + "/app_post/saveComment.do";
	// 删除帖子	参数：postid（帖子id）
	public static final String CIRCLE_DEL = constants.getRequestServerUrl() + "/app_post/delete.do";
	// 个人信息
	// 参数：userid: 登陆用户id，delersebyid: 被查看信息的用户id
	public static final String CIRCLE_PERONAL_DETAIL = constants.getRequestServerUrl() + "/app_post/listUserCircle.do";
	// 聊天记录列表  delersebyid:被查看聊天记录的用户id
	public static final String CIRCLE_CHAT_LIST = constants.getRequestServerUrl() + "/app_friendrec/chatloglist.do";
	// 聊天记录添加  contenttext：内容
	public static final String CIRCLE_CHAT_ADD = constants.getRequestServerUrl() + "/app_friendrec/saveChatLog.do";
	// 删除赞
	public static final String CIRCLE_DELETEPRAISE = constants.getRequestServerUrl() + "/app_post/deletePraise.do";
	// 点赞
	public static final String CIRCLE_SAVEPROISE = constants.getRequestServerUrl() + "/app_post/saveProise.do";
	// 关注
	public static final String CIRCLE_ATTENTION = constants.getRequestServerUrl() + "/app_friendrec/save.do";
	//取消关注
	public static final String CIRCLE_CANCEL_ATTENTION = constants.getRequestServerUrl() + "/app_friendrec/delete.do" ;
	/*我的界面 */
	// 我的车辆
	public static final String MINE_CARLIST = constants.getRequestServerUrl() + "/app_car/carlist.do";
	// 我的车辆删除
	public static final String MINE_CARLIST_DEL = constants.getRequestServerUrl() + "/app_car/statedeleted.do" ;
	// 我的租车列表
	public static final String MINE_RENTAL_LIST = constants.getRequestServerUrl() + "/app_rental/list_param.do" ;
	// 我的租车重新发布
	public static final String MINE_RENTAL_REPLAY = constants.getRequestServerUrl() + "/app_rental/afreshRental.do" ;
	// 我的租车删除
	public static final String MINE_RENTAL_DEL = constants.getRequestServerUrl() + "/app_rental/updateDelete.do" ;
	// 我的应聘列表
	public static final String MINE_APPLY_LIST = constants.getRequestServerUrl() + "/app_resumerec/getResumeAndMent.do" ;

	/*------------------------------------------------- 司机端------------------------------------------------------*/

	// 司机信息获取 (参数userId：用户id,yhname:真实姓名,considernum,附件证明 ,certstre:身份证号，logname：帐号)
	public static final  String DRIVER_GETINFORMATION  = constants.getRequestServerUrl() + "/app_user/selectHanmachine.do";
	// 弹窗更新信息检测 （参数userId：用户id）
	public static final String DRIVER_INFO_CHECK = constants.getRequestServerUrl() + "/app_user/checkHanmachine.do" ;
	// 司机信息更新(参数：yhname：真实姓名,considernum身份证号，portrait头像) userId：用户id
	public static final  String DRIVER_UPDATEINFORMATION  = constants.getRequestServerUrl() + "/app_user/updateHanmachine.do";
	// 找活列表
	public static final String  DRIVER_JOB_LIST =  constants.getRequestServerUrl() + "/app_findjob/findMyFindjobList.do" ;
	// 找活重新发布 userId：必填  specialNeedId,freekindsId,macheinId,fee,departmentsid,prefereid,file,fids
	public static final String  DRIVER_JOB_LIST_RELEASE =  constants.getRequestServerUrl() + "/app_findjob/ReRelease.do" ;
	// 找活删除(参数：strJobid：找活id)
	public static final String DRIVER_JOB_LIST_DELETE = constants.getRequestServerUrl() + "/app_findjob/delete.do" ;
	// 司机应聘列表(参数：struserid：用户id ，strjobname：工作名称，strcompany公司名称，strentrydate：工作时间，strsiteid ：工作地点，strreward ：薪资)
	public static final String DRIVER_APPLY_LIST = constants.getRequestServerUrl() + "/app_recruitment/applyforList.do" ;
	// 司机应聘 数据删除
	public static final String DRIVER_APPLY_LIST_DELETE = constants.getRequestServerUrl() + "/app_resumerec/delete.do" ;
	// 司机简历列表
	public static final String DRIVER_RESUME_LIST = constants.getRequestServerUrl() + "/app_resume/getlistByUserid.do" ;
	// 司机简历投递
	public static final String SAVERESUMEREC = constants.getRequestServerUrl() + "/app_resumerec/save.do" ;
	// 司机简历添加
	public static final String DRIVER_RESUME_ADD = constants.getRequestServerUrl() + "/app_resume/save.do" ;
	// 司机简历添加字段无头像
	public static final  String DRIVER_RESUME_ADD_NOIMG = constants.getRequestServerUrl() + "/app_resume/save_noimg.do";
	//司机简历修改
	public static final String DRIVER_RESUME_UPDATE = constants.getRequestServerUrl() + "/app_resume/edit.do" ;
	// 司机简历删除
	public static final String DRIVER_RESUME_DELETE = constants.getRequestServerUrl() + "/app_resume/delete.do" ;
	//司机简历详情
	public static final String DRIVER_RESUME_DETAIL= constants.getRequestServerUrl() + "/app_resume/findById.do" ;

	// 车辆记录列表
	public static  final String DRIVER_VEHICLELOG_LIST = constants.getRequestServerUrl() + "/app_operationrec/operationrecList.do";
	// 车辆是否有新记录
	public static  final String DRIVER_NEWS = constants.getRequestServerUrl() + "/app_car/hasnew.do";
	// 车辆记录详情
	public static  final String DRIVER_VEHICLELOG_DETAIL = constants.getRequestServerUrl() + "/app_operationrec/operationrecardetails.do";
	//签到相关
	public static  final String DRIVER_WORKLOG_LIST=constants.getRequestServerUrl()+"/app_log/loglist.do" ;  //日志的list
	/**
	 * Every work-log endpoint, as well as SINGLEIMG_UPLOAD at the end of the class, sits under the
	 * /app_log controller. Changing that controller's prefix on the server means editing each of
	 * these fields, since there is no shared constant for it.
	 */
	public static  final String  DRIVER_WORKLOG_DETAIL=constants.getRequestServerUrl()+"/app_log/getlogdetails.do";//日志的详情
	/**
	 * Built separately from the list and detail URLs, so it resolves to its own .do path under the
	 * same base and /app_log controller.
	 */
	public static  final String DRIVER_WORKLOG_ADD = constants.getRequestServerUrl()+"/app_log/addlog.do";//签到添加
	/**
	 * This is /app_log/getcardetails.do, not the /app_car/cardetails.do used by CAR_DETAILS and
	 * VEHICLE_DETAILS. The two car-detail URLs point at different controllers and are not
	 * interchangeable.
	 */
	public static  final String DRIVER_WORKLOG_GETVEHICLE_DETAIL = constants.getRequestServerUrl()+"/app_log/getcardetails.do";//车辆记录详情


	//车主帮助信息
	public static  final String  OWNER_INFO=constants.getRequestServerUrl()+"/app_user/selectMachineMain.do" ;//车主theidentity 2 获取信息
	/**
	 * Same /app_user controller as OWNER_INFO, but with update in place of select in the action
	 * name. The read and write URLs therefore differ only in that word.
	 */
	public static  final String  OWNER_UPDATEINFO=constants.getRequestServerUrl()+"/app_user/updateMachineMain.do" ;//车主theidentity 2 更新信息
	/**
	 * Resolves to /app_user/saveFile.do. CIRCLE_SAVEFILE uses the same action name under
	 * /app_post, so the two upload URLs differ only in their controller segment.
	 */
	public static  final String  OWNER_INFO_LIC=constants.getRequestServerUrl()+"/app_user/saveFile.do" ;//车主theidentity 2 mangerbence

	//保养记录
	public static  final String DRIVER_MANTAINCELOG_LIST=constants.getRequestServerUrl()+"/app_maintenance/mantaincelist.do" ;  //保养记录的list
	/**
	 * The maintenance-record endpoints use the /app_maintenance controller. The repair-record
	 * group further down uses the separate /app_maintain controller, so the two similar-looking
	 * groups must not be merged or swapped.
	 */
	public static  final String DRIVER_MANTAINCELOG_DETAIL = constants.getRequestServerUrl()+"/app_maintenance/getmaintenancedetails.do";//保养记录的详情
	/**
	 * The add action is addmaintenance.do under /app_maintenance, and the edit URL on the next
	 * line shares that controller. This group has list, detail, add and edit URLs, while the
	 * repair and monthly-check groups have no edit URL.
	 */
	public static  final String DRIVER_MANTAINCELOG_ADD = constants.getRequestServerUrl()+"/app_maintenance/addmaintenance.do";//保养记录添加
	/**
	 * An edit URL exists only in this maintenance group; the repair and monthly-check groups below
	 * define list, detail and add only.
	 */
	public static  final String DRIVER_MANTAINCELOG_EDIT = constants.getRequestServerUrl()+"/app_maintenance/editmaintenance.do";//保养记录修改


	//维修记录
	public static  final String DRIVER_MANTAINLOG_LIST=constants.getRequestServerUrl()+"/app_maintain/mantainlist.do" ;  //维修记录的list
	/**
	 * This is /app_maintain with getmantaindetails.do, not the /app_maintenance controller used by
	 * the DRIVER_MANTAINCELOG fields above, even though the field names differ by only a few
	 * letters.
	 */
	public static  final String DRIVER_MANTAINLOG_DETAIL = constants.getRequestServerUrl()+"/app_maintain/getmantaindetails.do";//维修记录的详情
	/**
	 * The add action is addmaintain.do under /app_maintain. The maintenance group's add action is
	 * addmaintenance.do under another controller, so each field must keep its own path.
	 */
	public static  final String DRIVER_MANTAINLOG_ADD = constants.getRequestServerUrl()+"/app_maintain/addmaintain.do";//维修记录添加

	//月检记录
	public static  final String DRIVER_MONTHLYCHECK_LIST=constants.getRequestServerUrl()+"/app_monthlycheck/monthlychecklist.do" ;  //月检记录的list
	/**
	 * The monthly-check group uses the /app_monthlycheck controller and, like the repair group,
	 * defines list, detail and add URLs only.
	 */
	public static  final String DRIVER_MONTHLYCHECK_DETAIL = constants.getRequestServerUrl()+"/app_monthlycheck/monthlycheckdetails.do";//月检记录的详情
	/**
	 * Concatenated like every other endpoint, so it resolves to base +
	 * "/app_monthlycheck/addmonthlycheck.do" and uses the same server override as the rest of the
	 * class.
	 */
	public static  final String DRIVER_MONTHLYCHECK_ADD = constants.getRequestServerUrl()+"/app_monthlycheck/addmonthlycheck.do";//月检记录添加

	// 个人中心 获取个人信息
	public static  final String MINE_USER_INFORMATION = constants.getRequestServerUrl()+"/app_user/selectuserid.do";//信息获取
	// 个人中心 更新头像
	public static  final String MINE_USER_UPDATEIMGHEAD = constants.getRequestServerUrl()+"/app_user/updateimghead.do";//更新头像
	// 个人中心 更新用户名
	public static  final String MINE_USER_UPDATEUSERNAME = constants.getRequestServerUrl()+"/app_user/updateusername.do";//更新用户名
	// 个人中心 更新手机号
	public static  final String MINE_USER_UPDATEAPHONE = constants.getRequestServerUrl()+"/app_user/updateaphone.do";//更新手机号
	// 个人中心 更新密码
	public static  final String MINE_USER_UPDATEPWD = constants.getRequestServerUrl()+"/app_user/updatePwd.do";//密码



	// 消息列表
	public static  final String MESSAGE_LIST = constants.getRequestServerUrl()+"/app_message/list_param.do";
	// 消息详情  参数 ：id:消息id
	public static  final String MESSAGE_DETAIL = constants.getRequestServerUrl()+"/app_message/messageDetailById.do"; //消息详情
	// 意见反馈 参数：feedback 反馈内容
	public static  final String SUGGEST_BACK = constants.getRequestServerUrl()+"/app_feedback/save.do";
	// 关于我们 （参数：typeid:标明我们)
	public static  final String ABOUT_US = constants.getRequestServerUrl()+"/app_user/aboutCrane.do";

	//单图上传服务器
	public static  final String SINGLEIMG_UPLOAD = constants.getRequestServerUrl()+"/app_log/singleimgupload.do";

}
