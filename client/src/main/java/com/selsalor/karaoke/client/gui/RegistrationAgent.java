/*
 * Sends a user's registration details to a remote servlet as one serialized HashMap over a URL
 * connection, and returns the String the servlet writes back. register builds a "member" map of
 * personal fields and a "player" map with the email plus host name and volume label from
 * HostService, then nests both in one map and writes it with Java serialization. It then reads
 * back a single object, limited to String. Any failure is printed and yields null, and main runs
 * one registration with sample values.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.client.registry.HostService;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.HashMap;

public class RegistrationAgent {
   private static final String LOCATION =
                   "http://registry.example/LicenseServer/RegistrationServlet";
                   
   /**
    *  This method contacts registration servlet at LOCATION and sends
    *  registration information. It returns the status sent back by the
    *  servlet, or null on failure.
    */      
   public String register(RegistrationInfo info) {
      try {
         // Get connection to Servlet
	 URLConnection servletConnection = URLConnectionManager.getInstance().
	                                            getURLConnection(LOCATION, true);
	 // These flags and the content type must be set before connect(), since URLConnection rejects
	 // them with IllegalStateException once connected; setDefaultUseCaches also changes the
	 // default for every URLConnection created later in the process.
	 servletConnection.setDoInput(true);
         servletConnection.setDoOutput(true);
         servletConnection.setUseCaches(false);
         servletConnection.setDefaultUseCaches(false);
         // Specify the content type that we will send binary data
         servletConnection.setRequestProperty ("Content-Type", 
	                                           "application/octet-stream");
         servletConnection.connect();
         
         // Get Output Stream from connection
         ObjectOutputStream outputToServlet = 
                   new ObjectOutputStream(servletConnection.getOutputStream());
                    
         // send Registration Info as a Map
         HashMap mapMember = new HashMap();
         mapMember.put("firstName", info.getFirstName());
         mapMember.put("lastName", info.getLastName());
         mapMember.put("email", info.getEmail());
         mapMember.put("city", info.getCity());
         mapMember.put("state", info.getState());
         mapMember.put("country", info.getCountry());
         
         // The email is repeated under "player", so the server receives it in both nested maps.
         HashMap mapPlayer = new HashMap();
         mapPlayer.put("email", info.getEmail());
         mapPlayer.put("hostname", HostService.getHostName());
         mapPlayer.put("volumeLabel", HostService.getVolumeLabel());
         
         HashMap map = new HashMap();
         map.put("member", mapMember);
         map.put("player", mapPlayer);
         
         outputToServlet.writeObject(map);
         
         // Flush and close output stream for the servlet
         outputToServlet.flush();
         // The whole request body is written and closed before getInputStream is called below,
         // keeping the order of write first, then read the reply.
         outputToServlet.close();
        
         // Read back the response from server
         ObjectInputStream inputFromServlet =
                new ObjectInputStream(servletConnection.getInputStream()) {
                   protected Class resolveClass(ObjectStreamClass desc)
                         throws IOException, ClassNotFoundException {
                      // Any class descriptor other than String makes readObject fail with
                      // InvalidClassException, so the response can only deserialize to a String;
                      // that failure reaches the IOException catch and returns null.
                      if (!String.class.getName().equals(desc.getName())) {
                         throw new InvalidClassException(desc.getName(),
                               "Unexpected class in registration response");
                      }
                      return super.resolveClass(desc);
                   }
                };
         
         // Log response from server
         String status = (String)inputFromServlet.readObject();
         System.out.println("response from servlet: " +  status);
         inputFromServlet.close();  
           
         return status;
         
      } catch (MalformedURLException e) {
         System.out.println("MalformedURLException");
         e.printStackTrace();
         return null;
     } catch (IOException e) {
        System.out.println("IOException");
        e.printStackTrace();
        return null;
     }catch(Exception e) {
         System.out.println("Exception");
         e.printStackTrace();
	 return null;
     }
   }
   
   /* Test method */
   public static void main(String s[]) {
      // Sample values only; running main still sends a real request to LOCATION.
      RegistrationInfo info = new RegistrationInfo();
      info.setFirstName("Jane");
      info.setLastName("Doe");
      info.setEmail("jane.doe@mail.example");
      info.setCity("Springfield");
      info.setState("PA");
      info.setCountry("USA");
      
      RegistrationAgent agent = new RegistrationAgent();
      agent.register(info);
   }
   
}
