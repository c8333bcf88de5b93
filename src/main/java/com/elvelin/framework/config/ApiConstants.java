/*
 * Holds the endpoint URLs, web method names and numeric codes the app uses to reach its backend,
 * as public static fields set when the class initializes. Two base addresses come from system
 * properties with built-in defaults, and each service, handler and page URL is made by appending a
 * path to one of them. Method names are plain strings and are never joined to a URL here. The
 * upper-case and alias fields near the end copy earlier values, so they depend on the textual
 * order of the static initializers.
 */
package com.elvelin.framework.config;

/**
 * Api常量
 */
public class ApiConstants {

	// 路径相关
	// 服务地址和网页地址可由系统属性 elvelin.baseServiceUrl、elvelin.webBaseUrl 指定
	public static String baseServiceUrl = System.getProperty("elvelin.baseServiceUrl", "http://services.vendor.example/Services");
	/**
	 * Read once at class initialization; setting the property after the class has loaded changes
	 * neither base nor anything built from it.
	 */
	public static String webBaseUrl = System.getProperty("elvelin.webBaseUrl", "http://m.vendor-shop.example");

	// WebServices
	public static String loginServiceUrl = baseServiceUrl + "/LoginService.asmx";
	/**
	 * Each service URL is the base plus a fixed path, joined once at class initialization.
	 * Example: with the property set to X, this becomes X followed by /ExperienceService.asmx, and
	 * reassigning baseServiceUrl later leaves it unchanged.
	 */
	public static String experienceServiceUrl = baseServiceUrl + "/ExperienceService.asmx";
	public static String uploadServiceUrl = baseServiceUrl + "/UploadService.asmx";
	public static String orderServiceUrl = baseServiceUrl + "/OrderService.asmx";
	public static String bountyServiceUrl = baseServiceUrl + "/BountyService.asmx";
	public static String activityServiceUrl = baseServiceUrl + "/ActivityService.asmx";
	public static String addressServiceUrl = baseServiceUrl + "/AddressService.asmx";
	public static String luckyDrawServiceUrl = baseServiceUrl + "/LuckyDrawService.asmx";
	public static String couponsServiceUrl = baseServiceUrl + "/CouponsService.asmx";
	public static String virtualServiceUrl = baseServiceUrl + "/VirtualService.asmx";
	public static String aliTransferServiceUrl = baseServiceUrl + "/AliTransferService.asmx";
	public static String icatMessageServiceUrl = baseServiceUrl + "/IcatMessage.asmx";
	public static String rechargeServiceUrl = baseServiceUrl + "/RechargeService.asmx";
	public static String uyouRechargeServiceUrl = baseServiceUrl + "/UyouRechargeService.asmx";
	
	// 协议
	public static String userAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/use"; // 用户使用协议
	/**
	 * All agreement links point to one page with the b2b type; only the fragment after # selects
	 * the section.
	 */
	public static String serviceAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/service"; // 服务协议
	public static String afterSaleAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/after_sale"; // 售后服务协议
	public static String commitmentAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/commitmen"; // 承诺协议
	public static String tradeAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/trade"; // 交易协议
	public static String deliveryAgreementUrl = webBaseUrl + "/agreement.html?type=b2b#/delivery"; // 发货协议
	
	// 帮助
	public static String helpAddProductUrl = webBaseUrl + "/user_help.html?type=b2b#/helpAddProduct"; // 添加商品
	/**
	 * Same help page as its neighbours, with the fragment naming the section.
	 */
	public static String helpMultiManageUrl = webBaseUrl + "/user_help.html?type=b2b#/helpMultiManage";
	public static String helpBeautifyShopUrl = webBaseUrl + "/user_help.html?type=b2b#/helpBeautifyShop"; // 美化店铺
	public static String helpPromoteShopUrl = webBaseUrl + "/user_help.html?type=b2b#/helpPromoteShop"; // 如何推广店铺
	public static String helpManageOrderUrl = webBaseUrl + "/user_help.html?type=b2b#/helpManageOrder"; // 订单管理
	public static String helpWithdrawDepositUrl = webBaseUrl + "/user_help.html?type=b2b#/helpWithdrawDeposit"; // 提现
	
	// 注册
	public static String sellerAddCodeMethod = "getSellerAddCode";
	/**
	 * Plain method-name strings, not URLs; nothing in this class joins them to a service address.
	 */
	public static String checkCodeSellerRegMethod = "CheckCode4SellerReg";
	public static String sellerRegisterMethod = "SellerRegister";

	// 登录
	public static String sellerLoginHeaderMethod = "SellerLoginVHeader";
	/**
	 * Login, password, account and third-party sign-in method names, kept separate from the
	 * service URL they are sent to.
	 */
	public static String sellerPwdCodeMethod = "getSellerPwdCode";
	public static String setSellerPwdByCodeMethod = "setSellerPwdByCode";
	public static String signInMainMethod = "SignInMain";
	public static String sellerMainMethod = "SellerMain";
	public static String sellerChgMbCodeMethod = "getSellerChgMbCode";
	public static String uploadSellerFileMethod = "UploadSellerFile";
	public static String payOrderInfoMethod = "PayOrderInfo";
	public static String basicInfoMethod = "GetBasicInfo";
	public static String bountyMainInfoMethod = "BountyMainInfo";
	public static String sellerQqLoginHeaderMethod = "SellerQQLoginVHeader";
	public static String sellerQqRegMethod = "SellerQQReg";
	public static String sellerWxLoginHeaderMethod = "SellerWXLoginVHeader";
	public static String sellerWxRegMethod = "SellerWXReg";
	public static String checkAuthByMobileMethod = "CheckAuthByMobile";
	public static String isMobileExistMethod = "IsMobileExist";
	public static String sellerSinaLoginHeaderMethod = "SellerSinaLoginVHeader";
	public static String sellerSinaRegMethod = "SellerSinaReg";

	// 活动
	public static String activityMainMethod = "ActivityMain";

	// 地址库
	public static String mainAddressMethod = "MainAddress";

	// 抽奖
	public static String imgCodeByLoginMethod = "GetImgCodeByLogin";
	/**
	 * Only a method name; the lucky-draw service URL is declared separately above.
	 */
	public static String luckyDrawMainMethod = "LuckyDrawMain";

	// 优惠券
	public static String couponsMainMethod = "CouponsMain";
	/**
	 * An absolute address that is not built from webBaseUrl, so the system property does not move
	 * it.
	 */
	public static String lotteryDishIntroUrl = "http://www.vendor-shop.example/functions/lotterydish/lotterydish_intro_20150724.html";

	// 虚拟商品
	public static String virtualMainMethod = "VirtualMain";

	// 授权激活
	public static String shopsAuthCodeMethod = "getShopsAuthCode";
	public static String uploadExtensionFileMethod = "UploadExtensionFile";

	// 支付宝转账
	public static String aliTransferMainMethod = "AliTransferMain";
	
	
	 // 充值
	 public static String rechargeMainMethod = "RechargeMain" ;
	
	 // Uyou充值
	 public static String uyouRechargeMainMethod = "UyouRechargeMain" ;



	
	// WebServices2
	public static String goodsServiceUrl = baseServiceUrl + "/GoodsWebService.asmx";
	/**
	 * Holds the same string as goodsServiceUrl; the Alt and Backup fields below likewise repeat
	 * values declared earlier.
	 */
	public static String goodsWebServiceUrl = baseServiceUrl + "/GoodsWebService.asmx";

	public static String mainShowGoodsMethod = "getMainShowGoods";
	
	public static String configKeyMethod = "GetConfigKey";
	
	/**
	 * Equal to loginServiceUrl and bountyServiceUrl respectively, built the same way from
	 * baseServiceUrl.
	 */
	public  static String loginServiceAltUrl = baseServiceUrl+"/LoginService.asmx";
	public  static String bountyServiceAltUrl = baseServiceUrl+"/BountyService.asmx";
	public  static String mainShowBountyMethod = "getMainShowBounty";
	
	public static String goodsServiceAltUrl = baseServiceUrl + "/GoodsWebService.asmx";
	public static String mainShowGoodsAltMethod = "getMainShowGoods";
	
	public static String sellerMainAltMethod = "SellerMain";
	
	/**
	 * modeOne, modeOneAlt and modeOneB are all 1, and modeSix and modeSixB are both 6; nothing in
	 * this class ties any of them to a particular call.
	 */
	public static int modeZero = 0;
	public static int modeOne = 1;
	public static int modeOneAlt = 1;
	public static int modeTwo = 2;
	
	public static String uploadServiceAltUrl = baseServiceUrl+"/UploadService.asmx";
	public static String uploadSellerImgMethod = "UploadSellerImg";
	public static String uploadSellerFileAltMethod = "UploadSellerFile";

	public static String orderServiceAltUrl = baseServiceUrl + "/OrderService.asmx";
	/**
	 * Order method names sent to the order service; each is only a string.
	 */
	public static String orderInfoMethod = "GetOrderInfo";
	public static String orderLogisticsMethod = "GetOrderLogistics";
	public static String userInfoMethod = "GetUserInfo";
	public static String insertOrderInfoMethod = "InsertOrderInfo";
	public static String orderActionMainMethod = "OrderActionMain";
	public static String completeOrderInfoMethod = "CompleteOrderInfo";
	public static String userMainMethod = "UserMain";


	public static String addressServiceAltUrl = baseServiceUrl + "/AddressService.asmx";
	public static String mainAddressAltMethod = "MainAddress";


	public static int modeSix = 6;
	/**
	 * Method name only; no service URL is paired with it in this class.
	 */
	public static String shoppingCartInfoMethod = "ShoppingCartInfo";


	public static String activityServiceAltUrl = baseServiceUrl+"/ActivityService.asmx";
	public static String activityMainAltMethod = "ActivityMain";
	
	public static int modeOneB = 1;
	public static int modeSixB = 6;
	
	/**
	 * Same URL as uploadServiceUrl, listed again next to the error-upload and intranet-check
	 * method names.
	 */
	public static String uploadServiceBackupUrl = baseServiceUrl+"/UploadService.asmx";
	public static String uploadAppErrorMethod = "UploadAppError";
	public static String appIsIntranetMethod = "AppIsAnIntranet";
	
	/**
	 * The .ashx handlers follow the same pattern as the .asmx services: base plus a fixed path.
	 */
	public static String loginHandlerUrl = baseServiceUrl + "/Login.ashx";
	public static String userHandlerUrl = baseServiceUrl + "/User.ashx";
	public static String goodsHandlerUrl = baseServiceUrl + "/Goods.ashx";
	public static String orderHandlerUrl = baseServiceUrl + "/Order.ashx";
	public static String otherHandlerUrl = baseServiceUrl + "/Other.ashx";
	public static String prePaymentHandlerUrl = baseServiceUrl + "/PrePaymentHandler.ashx";
	public static String registerHandlerUrl = baseServiceUrl + "/Register.ashx";
	public static String buyerHandlerUrl = baseServiceUrl + "/Buyer.ashx";
	public static String onlinePayHandlerUrl = baseServiceUrl + "/OnlinePay.ashx";
	public static String yqzHandlerUrl = baseServiceUrl + "/YQZ.ashx";
	
	/**
	 * Declared final but not a compile-time constant, because baseServiceUrl is not final; its
	 * value is computed at class initialization and is not inlined into callers.
	 */
	public final static String otherHandlerAltUrl = baseServiceUrl + "/Other.ashx";

	// 以下为页面使用的常量名，取值于上面的地址和方法

	// 登录、账号（JSON）
	public static String LOGIN_SERVICE_URL = loginHandlerUrl;
	/**
	 * These aliases copy values at class initialization and must follow their sources, since
	 * reading a later static field by simple name in an initializer is an illegal forward
	 * reference. Each is an independent field, so assigning one later changes neither its source
	 * nor the other aliases.
	 */
	public static String USER_ACTION_URL = loginHandlerUrl;
	public static String USER_ROLE_URL = loginHandlerUrl;
	public static String ACCOUNT_SERVICE = loginHandlerUrl;
	public static String ACCOUNT_URL = loginHandlerUrl;
	public static String UPDATE_PWD_URL = loginHandlerUrl;
	public static String LOGIN_HOME_PAGE_URL = loginHandlerUrl;

	// 登录、注册、卖家（WebService）
	public static String SOAP_SERVICE_URL = loginServiceUrl;
	/**
	 * SERVICE_NAME and NAMESPACE hold the login service URL, the same string as SOAP_SERVICE_URL.
	 */
	public static String SERVICE_NAME = loginServiceUrl;
	public static String NAMESPACE = loginServiceUrl;
	public static String QQ_LOGIN = sellerQqLoginHeaderMethod;
	public static String WEIXIN_LOGIN = sellerWxLoginHeaderMethod;
	public static String SINA_LOGIN = sellerSinaLoginHeaderMethod;
	public static String SEND_CODE_METHOD = sellerAddCodeMethod;
	public static String CHECK_CODE_METHOD = checkCodeSellerRegMethod;
	/**
	 * CHECK_MOBILE_METHOD and METHOD_CHECK_MOBILE hold the same method name.
	 */
	public static String CHECK_MOBILE_METHOD = isMobileExistMethod;
	public static String METHOD_CHECK_MOBILE = isMobileExistMethod;
	public static String USER_ACTION = sellerLoginHeaderMethod;
	/**
	 * The three seller aliases share the SellerMain method name.
	 */
	public static String SELLER_ACTION = sellerMainMethod;
	public static String SELLER_METHOD = sellerMainMethod;
	public static String METHOD_SELLER = sellerMainMethod;

	// 云签、注册、通用（JSON）
	public static String SERVICE_URL = yqzHandlerUrl;
	/**
	 * SERVICE_URL and CLOUD_SIGN_URL share one handler; UPDATE_URL points to the other handler
	 * instead.
	 */
	public static String CLOUD_SIGN_URL = yqzHandlerUrl;
	public static String UPDATE_URL = otherHandlerUrl;

	// 用户信息（JSON）
	public static String USER_INFO_URL = userHandlerUrl;
	/**
	 * Every user and seller alias here resolves to the same user handler URL.
	 */
	public static String SELLER_INFO_URL = userHandlerUrl;
	public static String SELLER_URL = userHandlerUrl;
	public static String DATA_STATE_URL = userHandlerUrl;
	public static String SELLER_DATA_URL = userHandlerUrl;
	public static String DATA_STATE_API_URL = userHandlerUrl;
	public static String USER_SERVICE_URL = userHandlerUrl;
	/**
	 * Both basic-info aliases hold a method name, not a URL.
	 */
	public static String SELLER_BASIC_INFO_ACTION = basicInfoMethod;
	public static String GET_SELLER_BASIC_INFO = basicInfoMethod;

	// 商品（JSON）
	public static String API_URL = goodsHandlerUrl;
	/**
	 * All product aliases use the goods handler; GOODS_PATH and PRICE_DATE_ACTION are method names
	 * despite their names.
	 */
	public static String PRODUCT_URL = goodsHandlerUrl;
	public static String GOODS_DETAIL_URL = goodsHandlerUrl;
	public static String GOODS_SERVICE_URL = goodsHandlerUrl;
	public static String BASE_URL = goodsHandlerUrl;
	public static String PRICE_DATE_URL = goodsHandlerUrl;
	public static String GOODS_PATH = mainShowGoodsMethod;
	public static String PRICE_DATE_ACTION = mainShowGoodsMethod;

	// 商品、配置（WebService）
	public static String GOODS_URL = goodsServiceUrl;
	/**
	 * The SOAP goods aliases use the .asmx service; GET_URL_METHOD is the config-key method rather
	 * than the goods method.
	 */
	public static String GOODS_SOAP_URL = goodsServiceUrl;
	public static String GOODS_ADDRESS = goodsWebServiceUrl;
	public static String GET_URL_ADDRESS = goodsWebServiceUrl;
	public static String GOODS_METHOD = mainShowGoodsMethod;
	public static String GOODS_ACTION = mainShowGoodsMethod;
	public static String GOODS_SOAP_METHOD = mainShowGoodsMethod;
	public static String GOODS_METHOD_NAME = mainShowGoodsMethod;
	public static String GET_URL_METHOD = configKeyMethod;

	// 订单、购物车、地址、运费（JSON）
	public static String ORDER_URL = orderHandlerUrl;
	/**
	 * Order, cart and address aliases all resolve to the one order handler URL.
	 */
	public static String ORDER_SERVICE = orderHandlerUrl;
	public static String ORDER_SERVICE_URL = orderHandlerUrl;
	public static String ORDER_LIST_URL = orderHandlerUrl;
	public static String ORDER_API = orderHandlerUrl;
	public static String ORDER_API_URL = orderHandlerUrl;
	public static String MYSELF_API_URL = orderHandlerUrl;
	public static String SELLER_SERVICE_URL = orderHandlerUrl;
	public static String CART_URL = orderHandlerUrl;
	public static String ADD_CART_URL = orderHandlerUrl;
	public static String CART_SERVICE_URL = orderHandlerUrl;
	public static String UPDATE_CART_URL = orderHandlerUrl;
	public static String addCartUrl = orderHandlerUrl;
	public static String ADDRESS_URL = orderHandlerUrl;
	public static String ADDRESS_API = orderHandlerUrl;
	public static String ADDRESS_API_URL = orderHandlerUrl;
	public static String ADDRESS_SERVICE_URL = orderHandlerUrl;
	public static String ADDRESS_SERVICE_BASE = orderHandlerUrl;
	/**
	 * A method name, unlike the URL aliases around it.
	 */
	public static String ORDER_DETAIL_ACTION = orderInfoMethod;
	public static int REQUEST_CODE_ADDRESS = 600; // 选择收货地址的请求码

	// 订单（WebService）；SOAP_URL、SOAP_ACTION 按 callSoap(json, SOAP_URL, SOAP_ACTION) 的用法为方法名、地址
	public static String ORDER_SERVICE_BASE = orderServiceUrl;
	public static String ORDER_ACTION = orderActionMainMethod;
	public static String ORDER_METHOD_NAME = orderActionMainMethod;
	public static String SOAP_URL = orderActionMainMethod;
	public static String SOAP_ACTION = orderServiceUrl;

	// 地址库（WebService）
	public static String SERVICE_NAMESPACE = addressServiceUrl;
	/**
	 * SERVICE_NAMESPACE holds the address service URL, and the six aliases after it all hold the
	 * MainAddress method name, SEND_CODE included.
	 */
	public static String ADDRESS_SERVICE = mainAddressMethod;
	public static String ADDRESS_METHOD = mainAddressMethod;
	public static String ADDRESS_SERVICE_METHOD = mainAddressMethod;
	public static String ADD_ADDRESS_METHOD = mainAddressMethod;
	public static String SEND_CODE = mainAddressMethod;
	public static String UPDATE_ADDRESS = mainAddressMethod;

	// 活动、优惠券（WebService）
	public static String ACTIVITY_SERVICE_URL = activityServiceUrl;
	/**
	 * Both activity aliases hold the same method name, sent to ACTIVITY_SERVICE_URL.
	 */
	public static String ACTIVITY_SERVICE_METHOD = activityMainMethod;
	public static String SERVICE_METHOD_NAME = activityMainMethod;

	// 支付（JSON）
	public static String PAY_URL = onlinePayHandlerUrl;
	/**
	 * Both payment aliases use the online-pay handler; apiUrl below uses the prepayment handler
	 * instead.
	 */
	public static String PAY_CHANNEL_URL = onlinePayHandlerUrl;
	public static String apiUrl = prePaymentHandlerUrl; // 线下支付

	// 关于（协议页面）
	public static String resginUrl = userAgreementUrl;
	/**
	 * These page aliases copy agreement URLs, so they follow webBaseUrl and its system property
	 * like their sources.
	 */
	public static String serviceUrl = serviceAgreementUrl;
	public static String customerServiceUrl = afterSaleAgreementUrl;
	public static String mallServiceUrl = commitmentAgreementUrl;
	public static String signServiceUrl = deliveryAgreementUrl;
	public static String tradingServiceUrl = tradeAgreementUrl;
}
