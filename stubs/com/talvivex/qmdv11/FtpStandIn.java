package com.talvivex.qmdv11;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/*
 * Stand-in for the session-sharing FTP server that Export uploads to and Import lists and
 * fetches from: Apache FtpServer on 127.0.0.1, port 21, serving one folder to the two accounts
 * the app logs in with. stubs/hosts points the app's FTP host names at this machine.
 */
public class FtpStandIn {

	private static FtpServer server;

	public static void start(File home) throws FtpException {
		home.mkdirs();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		serverFactory.addListener("default", listener.createListener());

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		// UploadSession's account and the download classes' account share one home folder
		for (String name : new String[] {"FTP_USER_PLACEHOLDER", "ftpuser"}) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword("FTP_PASSWORD_PLACEHOLDER");
			user.setHomeDirectory(home.getAbsolutePath());
			user.setAuthorities(Collections.singletonList(new WritePermission()));
			userManager.save(user);
		}
		serverFactory.setUserManager(userManager);

		server = serverFactory.createServer();
		server.start();
	}

	public static void stop() {
		if (server != null) server.stop();
		server = null;
	}
}
