/*
 * Turns a Serializable object into a byte array with standard Java object serialization, and reads
 * such an array back into an object, so formBytes undoes toByteArray. Errors are printed and
 * turned into a null result instead of being thrown.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class SerializableUtils {

	/**
	 * @param obj
	 * @param <T> 任何可序列化的类型
	 * @return 返回序列化之后的byte
	 * **/
	public static <T extends Serializable> byte [] toByteArray (T obj) {
		byte [] b=null;
		ByteArrayOutputStream bos = null;
		ObjectOutput oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			// If the object graph has a field that cannot be serialized, this throws
			// NotSerializableException, which is an IOException, so the method then returns null.
			oos.writeObject(obj);
			b = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();		
		} finally{
			if(oos != null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}
	/**
	 * 
	 * @param b 序列化之后保存的byte
	 * @return 返回原对象
	 * ***/
	public static <T extends Serializable> T formBytes (byte [] b) {
		ByteArrayInputStream bis = null;
		ObjectInput oi = null;
		T obj=null;
		try {
			bis = new ByteArrayInputStream(b);
			oi = new ObjectInputStream(bis);
			// The cast is unchecked because of erasure. A wrong T shows up as a ClassCastException
			// where the caller uses the result, not here.
			obj = (T) oi.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
