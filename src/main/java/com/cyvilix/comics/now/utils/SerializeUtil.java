/*
 * Converts objects to and from bytes with Java object streams. Both methods print any failure and
 * return null instead of throwing checked exceptions.
 */
package com.cyvilix.comics.now.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtil{  
    
    /**
     * The object graph must be Serializable. Otherwise writeObject throws, the catch-all handler
     * prints the exception, and null is returned because ret is still null.
     */
    public static byte[] serialize(Object object) {  
        ByteArrayOutputStream bOut = null;  
        ObjectOutputStream oOut = null;  
        byte[] ret = null;  
        try {  
            bOut = new ByteArrayOutputStream();  
            oOut = new ObjectOutputStream(bOut);  
            oOut.writeObject(object);  
            oOut.flush();  
            ret = bOut.toByteArray();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }finally{  
            try {  
                if(bOut != null){  
                    bOut.close();  
                }  
                if(oOut != null){  
                    oOut.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return ret;  
    }  
    
    /**
     * Returns null on an IOException, such as bytes that are not a serialized stream, and on
     * ClassNotFoundException when the stored class is not on the classpath. A null array makes the
     * ByteArrayInputStream constructor throw NullPointerException, which neither catch clause
     * handles.
     */
    public static Object deserialize(byte[] bytes) {  
        Object object = null;  
        ByteArrayInputStream bIn = null;  
        ObjectInputStream oIn = null;  
        try {  
            bIn = new ByteArrayInputStream(bytes);  
            oIn = new ObjectInputStream(bIn);  
            object = oIn.readObject();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } catch (ClassNotFoundException e) {  
            e.printStackTrace();  
        } finally{  
            try {  
                if(bIn != null){  
                    bIn.close();  
                }  
                if(oIn != null){  
                    oIn.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return object;  
    }  
}
