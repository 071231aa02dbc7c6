// Stand-in for the maker's digest helper: the MD5 sum of a file's contents, or null if it can't be read.
package com.evrolia.hdt.shared.utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class MessageDigestUtils {
	public static BigInteger getMD5Sum(IFile file) {
		try (InputStream in = file.getContents()) {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(in.readAllBytes()));
		} catch (CoreException | IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
