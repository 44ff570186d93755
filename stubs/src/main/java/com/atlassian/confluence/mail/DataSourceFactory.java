// Stand-in for the host program's API (not the real host): images for mails.
package com.atlassian.confluence.mail;

import com.atlassian.user.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Named images for mails; the stand-in has no image bytes, so each is empty.
 */
public class DataSourceFactory {
	/** The avatar of the user (null: anonymous). */
	public DataSource getAvatar(User user) {
		return image("avatar-" + (user == null ? "anonymous" : user.getName()));
	}

	/** The web resource at the path, under the name. */
	public DataSource getServletContainerResource(String path, String name) {
		return image(name);
	}

	private static DataSource image(String name) {
		return new DataSource() {
			@Override
			public InputStream getInputStream() {
				return InputStream.nullInputStream();
			}

			@Override
			public OutputStream getOutputStream() throws IOException {
				throw new IOException("Read-only");
			}

			@Override
			public String getContentType() {
				return "image/png";
			}

			@Override
			public String getName() {
				return name;
			}
		};
	}
}
