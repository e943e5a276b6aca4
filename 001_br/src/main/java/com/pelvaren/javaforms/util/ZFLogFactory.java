package com.pelvaren.javaforms.util;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Log handler based on java.util.logging library
 * 
 */
public class ZFLogFactory {

	/**
	 * One Logger per name. All of them share the single file handler.
	 */
	private static Map<String, Logger> loggers = new HashMap<String, Logger>();
	private static Handler zfHandler = null;
	/**
	 * 1,048,576 bytes, so each log file is limited to 5,242,880 bytes.
	 */
	private static int MB = 1024*1024;
	
	/**
	 * Get ZF instance of Logger object
	 * @param clazz
	 * @return
	 */
	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	/**
	 * Get ZF instance of Logger object by name
	 * @param name
	 * @return
	 */
	public static Logger getLogger(String name) {
		if (loggers.containsKey(name)) return loggers.get(name);
		Logger logger = createLogger(name);
		loggers.put(name, logger);
		return logger;
	}

	/**
	 * Create a new instance of Logger objects
	 * if not one exist, set configuration
	 * @param name
	 * @return
	 */
	private static Logger createLogger(String name) {
		Logger logger = Logger.getLogger(name);
		// The handler is built by the first call only. It writes to the logs folder under
		// _strZipForm, rotating over five files (zflog0.log to zflog4.log) and appending across
		// restarts. If building it fails, it stays null, so the next new logger tries again.
		if (zfHandler == null) {
			try {
				String path = MainPanel._strZipForm + "/logs";
				File test = new File(path);
				if (!test.isDirectory()) {
					test.mkdir();
				}
				String pattern = path + "/zflog%g.log"; 
				zfHandler = new FileHandler(pattern, 5*MB, 5, true); 
				zfHandler.setFormatter(new SimpleFormatter()); 
				logger.addHandler(zfHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			logger.addHandler(zfHandler);
		}
		return logger;
	}
}
