/*
 * Shared protocol constants and numeric error codes, usable unqualified by any class that
 * implements this interface, as Connection does. The codes are negative and grouped into ranges
 * given by BEGIN/END pairs: each END equals the next range's BEGIN, and every listed code lies
 * between its pair, e.g. -34101 between -34000 and -35000. Connection compares a reply's return
 * code with FTS_ERR_OK, and the FTS_ERROR_* codes near the top are raised by Connection itself for
 * local failures.
 */
package com.galvovex.fts;

/**
 * 常数接口，整个系统共用   
 */
public interface FTSConstant {
	
	/**
	 * FTS服务器默认端口
	 */
	public static final int FTS_SERVER_DEFAULT_PORT = 8066;

    /**
     * 命令，包括查询命令命令返回字符的定位符，均为XmlHeader
     */
    public static final String FTS_COMMAND_XML_HEADER = "<?xml version='1.0' encoding='UTF-8'?>";

    /**
     * FTS定义编码GBK
     */
    public static final String FTS_STR_ENCODING_GBK = "GBK";
    
    /**
     * FTS定义编码BIG5
     */
    public static final String FTS_STR_ENCODING_BIG5 = "BIG5";
    
    /**
     * FTS定义编码英文iso8859
     */
    public static final String FTS_STR_ENCODING_ENG = "iso8859";
    
    /**
     * 资源错误代码
     */
    public static final int FTS_RESOURCE_ERROR_CODE = 100;
    
    
    
    
    
    
    
    
    /* ERROR */

	/**
	 * 生成与服务器连接错误异常代码
	 */
	public static final int FTS_ERROR_CONN = -40000;

	/**
	 * 生成与服务器连接错误
	 */
	public static final int FTS_ERROR_CONN_SERVER = -40001;

	/**
	 * 服务器忙
	 */
	public static final int FTS_ERROR_SERVER_BUSY = -40002;

	/**
	 * 生成结果错误
	 */
	public static final int FTS_ERROR_RESULT_STYLE = -41001;
	
	/**
	 * 初始化解析器错误
	 */
	public static final int FTS_ERROR_XMLPARSER_INIT = -41002;

	/**
	 * 资源不存在
	 */
	public static final int FTS_ERROR_RESOURCE_NOTFOUND = -42001;

	/**
	 * 生成返回错误代码
	 */
	public static final int FTS_ERROR_RESULT_RETURN_CODE = -43001;

    /**
     * ERRORS Predefined by search system 服务器中定义的错误代码
     */

	public static final int FTS_ERR_GENERIC_BEGIN = 0;
	/**
	 * Zero is the only success value. Connection treats any other return code, positive ones
	 * included, as failure, and getFieldValue looks for the literal returnCode='0' in the reply.
	 */
	public static final int FTS_ERR_OK = 0;
	/**
	 * The generic range runs from 0 down to -10000; -1 is its only listed failure code.
	 */
	public static final int FTS_ERR_UNKNOWN_ERROR = -1; /* 生成未知错误 */

	/** 搜索服务器定义的错误代码 */
	public static final int FTS_ERR_GENERIC_END = -10000;

	/**
	 * This and the kernel range below are word-segmentation and index-kernel ranges of 10000 codes
	 * each; no individual codes are listed for them here.
	 */
	public static final int FTS_ERR_WORDSEG_BEGIN = -10000;
	/** 搜索服务器自动分词组件定义的错误代码 */
	public static final int FTS_ERR_WORDSEG_END = -20000;

	public static final int FTS_ERR_KERNEL_BEGIN = -20000;
	/** 搜索服务器索引组件定义的错误代码 */
	public static final int FTS_ERR_KERNEL_END = -30000;

	/**
	 * The server range from -30000 to -40000 is split into blocks of 1000 (generic, connect,
	 * index, main, manage, query, task and util) ending at -38000; nothing is assigned between
	 * -38000 and -40000.
	 */
	public static final int FTS_ERR_SERVER_BEGIN = -30000;

	public static final int FTS_ERR_SERVER_GENERIC_BEGIN = -30000; /* 其它错误 */
	/**
	 * The generic server block lists only mutex and XML parse failures.
	 */
	public static final int FTS_ERR_SERVER_CANNOT_OBTAIN_MUTEX = -30001;
	public static final int FTS_ERR_SERVER_XML_PARSE_ERR = -30002;
	public static final int FTS_ERR_SERVER_GENERIC_END = -31000;
	/**
	 * CONNECT verbs
	 */
	public static final int FTS_ERR_SERVER_CONNECT_BEGIN = -31000;
	/**
	 * Within the connect block the tens digit groups the causes: -3100x network, -3101x
	 * credentials and permissions, -3102x malformed or unknown requests.
	 */
	public static final int FTS_ERR_SERVER_CONNECT_NETERROR = -31001; /* 生成网络错误 */
	public static final int FTS_ERR_SERVER_CONNECT_USERPASSWORD = -31011;/* 生成用户密码错误 */
	public static final int FTS_ERR_SERVER_CONNECT_NOPERMISSION = -31012;/* 生成没有权限 */
	public static final int FTS_ERR_SERVER_CONNECT_NOMNGPERMISSION = -31013;/*
											 * 生成无管理权限
											 */
	public static final int FTS_ERR_SERVER_CONNECT_HTTPHEADER = -31021;/*
										 * HTTP头出错
										 */
	public static final int FTS_ERR_SERVER_CONNECT_XMLCMDERR = -31022;/*
										 * XML命令不正确
										 */
	public static final int FTS_ERR_SERVER_CONNECT_COMMAND_NOUSERPWD = -31023;/*
									 * 命令中没有提供用户密码
									 */
	public static final int FTS_ERR_SERVER_CONNECT_NOSUCHCOMMAND = -31024;/*
									 * 没有此命令
									 */
	public static final int FTS_ERR_SERVER_CONNECT_HANDLEREQUEST = -31025; /* 生成请求错误 */
	/**
	 * The index block from -32000 to -33000 has no codes listed.
	 */
	public static final int FTS_ERR_SERVER_CONNECT_END = -32000;

	public static final int FTS_ERR_SERVER_INDEX_BEGIN = -32000;
	public static final int FTS_ERR_SERVER_INDEX_END = -33000;

	/**
	 * The main block holds failures to start the server's task manager and IO listener.
	 */
	public static final int FTS_ERR_SERVER_MAIN_BEGIN = -33000;
	public static final int FTS_ERR_SERVER_CANNOT_START_TASKMAN = -33001; /* 任务管理进程不能启动 */
	public static final int FTS_ERR_SERVER_CANNOT_START_LISTENER = -33002;/* 不能启动IO监听 */
	public static final int FTS_ERR_SERVER_MAIN_END = -34000;

	/**
	 * The manage block from -34000 to -35000 is the largest and is sub-grouped by hundreds: -340xx
	 * general and config files, -341xx missing items, -342xx existing items or conflicting paths,
	 * -345xx users and passwords, -346xx task and index state, -347xx paths.
	 */
	public static final int FTS_ERR_SERVER_MANAGE_BEGIN = -34000;
	public static final int FTS_ERR_SERVER_INFO_NAME_EMPTY = -34001;/* 管理资源名称为空 */
	public static final int FTS_ERR_SERVER_INFO_INITIALIZED_BY_NULL_ELEMENT = -34002;
	public static final int FTS_ERR_SERVER_EMPTY_SYSTEM_PATH = -34003;/* 系统路径为空 */
	public static final int FTS_ERR_SERVER_INFO_ITEM_NOT_FOUND = -34004;/*
										 * 管理资源或任务不存在
										 */
	public static final int FTS_ERR_SERVER_UPDATING_CONFIG_FILE_FAILED = -34005;/*
									 * 修改配置文件失败
									 */
	public static final int FTS_ERR_SERVER_LOAD_DLL_ERROR = -34006; /* 加载过滤或词典库错误 */
	/**
	 * -34006 to -34010 cover loading, locking and missing symbols of filter or dictionary
	 * libraries.
	 */
	public static final int FTS_ERR_SERVER_DLL_NOT_LOADED = -34007; /* 加载过滤或词典库未找到 */
	public static final int FTS_ERR_SERVER_DLL_IS_LOCKED = -34008;
	public static final int FTS_ERR_SERVER_DLL_IS_NOT_LOCKED = -34009;
	public static final int FTS_ERR_SERVER_DLL_MISSING_SYMBOL = -34010; /* 加载过滤或词典库缺少符号 */

	/**
	 * -34011 is a password mismatch, kept apart from -34502 in the user sub-group.
	 */
	public static final int FTS_ERR_SERVER_PASSWORD_MISMATCH = -34011;
	
	/**
	 * -3402x mean a configuration file is missing, one per kind in the order config, system,
	 * index, task, dict, user, gateway, filter.
	 */
	public static final int FTS_ERR_SERVER_CONFIG_FILENOEXIST = -34021;/* 配置文件不存在 */
	public static final int FTS_ERR_SERVER_SYSTEMCONFIG_FILENOEXIST = -34022; /* 系统配置文件不存在 */
	public static final int FTS_ERR_SERVER_INDEXCONFIG_FILENOEXIST = -34023;/* 索引配置文件不存在 */
	public static final int FTS_ERR_SERVER_TASKCONFIG_FILENOEXIST = -34024; /* 任务配置文件不存在 */
	public static final int FTS_ERR_SERVER_DICTCONFIG_FILENOEXIST = -34025;/* 词典配置文件不存在 */
	public static final int FTS_ERR_SERVER_USERCONFIG_FILENOEXIST = -34026;/* 用户配置文件不存在 */
	public static final int FTS_ERR_SERVER_GATEWAYCONFIG_FILENOEXIST =  -34027;/*
								 * http配置文件不存在
								 */
	public static final int FTS_ERR_SERVER_FILTERCONFIG_FILENOEXIST = -34028; /* 过滤配置文件不存在 */

	/**
	 * -3403x mean the same kinds of file are faulty, in the same order starting at -34030, so
	 * system is -34031 here against -34022 above.
	 */
	public static final int FTS_ERR_SERVER_CONFIG_FILEERR = -34030;
	public static final int FTS_ERR_SERVER_SYSTEMCONFIG_FILEERR = -34031;
	public static final int FTS_ERR_SERVER_INDEXCONFIG_FILEERR = -34032;
	public static final int FTS_ERR_SERVER_TASKCONFIG_FILEERR = -34033;
	public static final int FTS_ERR_SERVER_DICTCONFIG_FILEERR = -34034;
	public static final int FTS_ERR_SERVER_USERCONFIG_FILEERR = -34035;
	public static final int FTS_ERR_SERVER_GATEWAYCONFIG_FILEERR = -34036;
	public static final int FTS_ERR_SERVER_FILTERCONFIG_FILEERR = -34037;

	/**
	 * -3410x and -3420x mirror each other in the order item, index, task, user, gateway, filter:
	 * -34102 is no such index and -34202 is index already exists.
	 */
	public static final int FTS_ERR_SERVER_NOSUCHITEM = -34101; /* 无此管理资源 */
	public static final int FTS_ERR_SERVER_NOSUCHINDEX = -34102; /* 无此索引 */
	public static final int FTS_ERR_SERVER_NOSUCHTASK = -34103; /* 无此任务 */
	public static final int FTS_ERR_SERVER_NOSUCHUSER = -34104; /* 无此用户 */
	public static final int FTS_ERR_SERVER_NOSUCHGATEWAY = -34105; /* 无此gateway */
	public static final int FTS_ERR_SERVER_NOSUCHFILTER = -34106; /* 无此过滤 */

	public static final int FTS_ERR_SERVER_ITEMEXIST = -34201; /* 管理资源已存在 */
	public static final int FTS_ERR_SERVER_INDEXEXIST = -34202; /* 索引已存在 */
	public static final int FTS_ERR_SERVER_TASKEXIST = -34203; /* 任务已存在 */
	public static final int FTS_ERR_SERVER_USEREXIST = -34204; /* 用户已存在 */
	public static final int FTS_ERR_SERVER_GATEWAYEXIST = -34205; /* gateway已存在 */
	public static final int FTS_ERR_SERVER_FILTEREXIST = -34206; /* 过滤已存在 */

	/**
	 * -34207 to -34211 extend the -342xx group with duplicate libraries, index path problems and
	 * missing stored fields.
	 */
	public static final int FTS_ERR_SERVER_DUPLICATE_DLL = -34207; /* already loaded a dll with the same name */

	public static final int FTS_ERR_SERVER_DUPLICATE_INDEX_PATH = -34208; /* 多个索引的路径相同 */

	public static final int FTS_ERR_SERVER_INVALID_INDEX_PATH = -34209; /* 索引路径无效 */

	public static final int FTS_ERR_SERVER_INDEXPATH_CANNOTBE_FILE = -34210; /* 索引路径不能为文件 */

	public static final int FTS_ERR_SERVER_NO_STORED_FIELD = -34211; /* 没有结构字段 */
										 
	public static final int FTS_ERR_SERVER_USER_NOEXIST = -34501;
	public static final int FTS_ERR_SERVER_OLDPWD_ERROR = -34502;

	/**
	 * Task and index codes alternate here, with odd codes for a task and even codes for an index,
	 * e.g. -34603 task not running and -34604 index not running.
	 */
	public static final int FTS_ERR_SERVER_TASK_NOEXIST = -34601; /* 任务不存在 */
	public static final int FTS_ERR_SERVER_INDEX_NOEXIST = -34602; /* 索引不存在 */
	public static final int FTS_ERR_SERVER_TASK_NORUNNING = -34603; /* 任务没有运行 */
	public static final int FTS_ERR_SERVER_INDEX_NORUNNING = -34604; /* 索引没有运行 */
	public static final int FTS_ERR_SERVER_TASK_STOPERR = -34605; /* 停止任务错误 */
	public static final int FTS_ERR_SERVER_INDEX_STOPERR = -34606; /* 停止索引错误 */

	public static final int FTS_ERR_SERVER_PATH_NOEXIST = -34701; /* 路径不存在 */
	public static final int FTS_ERR_SERVER_PATH_NOPERMISSION = -34702; /* 路径无操作权限 */
	public static final int FTS_ERR_SERVER_MANAGE_END = -35000;

	/**
	 * The query block runs from -35001 to -35013 and covers field access, result-set seeking, the
	 * index pool and the query text itself.
	 */
	public static final int FTS_ERR_SERVER_QUERY_BEGIN = -35000;
	public static final int FTS_ERR_SERVER_FIELD_INDEX_OUT_OF_RANGE = -35001;
	public static final int FTS_ERR_SERVER_FIELD_IS_NULL = -35002;
	public static final int FTS_ERR_SERVER_FIELD_TYPE_MISMATCH = -35003;
	public static final int FTS_ERR_SERVER_RESULTSET_SEEK_PAST_EOF = -35004;
	public static final int FTS_ERR_SERVER_INDEXPOOL_FULL = -35005; /* indexpool full */
	public static final int FTS_ERR_SERVER_INDEXPOOL_HANDLE_NOT_FOUND = -35006; /*
									 * indexpool invalid
									 * handle
									 */
	public static final int FTS_ERR_SERVER_BAD_QUERY = -35007; /* 查询语句错误 */
	public static final int FTS_ERR_SERVER_INVALID_QUERY_SORTING_MODE = -35008; /*
									 * 无效的排序模式
									 */
	public static final int FTS_ERR_SERVER_KERNEL_QUERY_FAILED = -35009; /*
									 * 内核查询错误
									 */
	public static final int FTS_ERR_SERVER_FIELD_NOT_FOUND = -35010; /*
									 * 查询参数中的字段未找到
									 */
	public static final int FTS_ERR_SERVER_FIELD_NOT_STORED = -35011; /*
									 * 查询结果要求的字段没有存储
									 */
 	public static final int FTS_ERR_SERVER_BAD_INDEX = -35012; /* 服务器上的索引结构错误 */
 
	public static final int FTS_ERR_SERVER_RESULTSET_IDXNAME = -35013; /*
									 * ResultSet:索引名错误
									 */
	public static final int FTS_ERR_SERVER_QUERY_END = -36000;

	/**
	 * The task and util blocks each list one code, -36001 and -37001.
	 */
	public static final int FTS_ERR_SERVER_TASK_BEGIN = -36000;
	public static final int FTS_ERR_SERVER_TASK_NOT_FOUND = -36001; /* 任务没有找到 */
	public static final int FTS_ERR_SERVER_TASK_END = -37000;

	public static final int FTS_ERR_SERVER_UTIL_BEGIN = -37000;
	public static final int FTS_ERR_SERVER_INVALID_PATH = -37001; /* 路径无效 */
	public static final int FTS_ERR_SERVER_UTIL_END = -38000;

	/* ERROR */

	public static final int FTS_ERR_SERVER_END = -40000;

	/**
	 * The client range starts where the server range ends. The FTS_ERROR_* codes at the top, from
	 * -40000 to -43001, fall inside it, and FTS_ERROR_CONN shares the value -40000 with this
	 * BEGIN.
	 */
	public static final int FTS_ERR_CLIENT_BEGIN = -40000;
	public static final int FTS_ERR_CLIENT_END = -50000;

	/**
	 * The API range from -50000 to -60000 lists no codes.
	 */
	public static final int FTS_ERR_API_BEGIN = -50000;
	public static final int FTS_ERR_API_END = -60000;

	public static final int FTS_ERR_MISC_BEGIN = -60000;
	/**
	 * The misc range is the last, ending at -70000; no codes are listed for it.
	 */
	public static final int FTS_ERR_MISC_END = -70000;
}
