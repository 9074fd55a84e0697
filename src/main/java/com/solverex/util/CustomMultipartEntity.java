/*
 * Wraps the multipart upload stream so that each write reports the running byte count to a
 * listener. writeTo records the total length first. The parent entity then writes through a
 * ProgressOutputStream, which counts the bytes and passes them on with the public fileName field
 * and that total.
 */
package com.solverex.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 文件上传的progress bar实现
 * 
 */
public class CustomMultipartEntity extends MultipartEntity {

	private ProgressListener progressListener;

	public String fileName;

	private long contentLength;

	public CustomMultipartEntity() {
		super();
	}

	public CustomMultipartEntity(ProgressListener progressListener) {
		super();
		this.progressListener = progressListener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Read before writing starts because every progress callback reports it as the total; a
		// 10000-byte body written as 4096, 4096 and 1808 bytes reports 4096, 8192 and 10000.
		contentLength = getContentLength();
		super.writeTo(new ProgressOutputStream(outstream, progressListener));
	}

	public class ProgressOutputStream extends FilterOutputStream {

		private final ProgressListener listener;

		private long bytesWritten;

		public ProgressOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			bytesWritten = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			out.write(buffer, offset, length);
			bytesWritten += length;
			if (listener != null) {
				listener.transferred(fileName, bytesWritten, contentLength);
			}
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			if (listener != null) {
				listener.transferred(fileName, bytesWritten, contentLength);
			}
		}

	}

	public static interface ProgressListener {
		void transferred(String fileName, long num, long totalLength);
	}

}
