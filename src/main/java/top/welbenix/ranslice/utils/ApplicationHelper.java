/*
 * Loads application.properties from the classpath once, when the class is initialised, and answers
 * lookups in which a JVM system property with the same key overrides the file.
 */
package top.welbenix.ranslice.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 application.properties 中的配置，JVM 系统属性 -Dkey=value 优先，与 Spring 相同。
 * 静态读取，不依赖 Spring 容器，Test 等 bean 构造时即可使用。
 */
public class ApplicationHelper {
	private static final Properties properties = new Properties();

	static {
		try (InputStream in = ApplicationHelper.class.getClassLoader().getResourceAsStream("application.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getPropertyValue(String key) {
		// The file's value is only the fallback, so the result is null when neither source defines
		// the key.
		return System.getProperty(key, properties.getProperty(key));
	}
}
