/*
 * Opens URL connections for the client using proxy settings read once from
 * SELSALOR/proxy.properties by a lazily created single instance. The constructor decides three
 * things: whether a proxy is used, whether credentials are needed, and the precomputed Basic
 * authorization value. initProxy writes the proxy host and port into JVM-wide system properties,
 * and with credentials it also installs a default Authenticator. getURLConnection only checks
 * useAuthentication; when it is set, the Proxy-Authorization header is added to every connection.
 * On failure it optionally shows an error dialog and returns null.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.client.utils.Base64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * This class is responsible of establishing a URLConnection with the servers.
 * It is a Singleton class to ensure that all requests are sent through the same configured
 * connection.
 */
public class URLConnectionManager 
{
    /**
     * Created on the first getInstance call. Every caller then shares the proxy settings read once
     * from SELSALOR/proxy.properties.
     */
    static URLConnectionManager instance = null;
    /**
     * Outcomes depend on the file. Missing file: no proxy. UseProxy not "true": the platform
     * defaults are used. Missing UseAuthentication: proxy without credentials. UseAuthentication
     * "true": proxy plus credentials. Any exception disables useProxy.
     */
    private URLConnectionManager()
    {
        File proxyFile = new File("SELSALOR/proxy.properties");
        
        if (!proxyFile.exists())
        {
            useProxy = false;
            return;
        }
        else
        {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(proxyFile))
            {
                props.load(in);
                // A missing UseProxy key makes getProperty return null, and the resulting
                // NullPointerException lands in the catch below, disabling the proxy.
                useProxy = props.getProperty("UseProxy").equals("true");
                
                if (!useProxy)
                    // url connection will use users default internet settings
                    return;
                
                server   = props.getProperty("ProxyServer");
                // A missing or non-numeric ProxyPort throws here and is handled by the same catch.
                port     = Integer.parseInt(props.getProperty("ProxyPort"));
                String strAuthentication = props.getProperty("UseAuthentication");
                
                if (strAuthentication != null)
                {
                    useAuthentication = strAuthentication.equals("true");
                
                    if (useAuthentication)
                    {
                        username = props.getProperty("Username");
                        password = props.getProperty("Password");
                        // The credentials are installed both as a JVM-wide Authenticator, which
                        // answers challenges, and as the precomputed header below.
                        initProxy(server,port,username,password);

                        // create Base64 string for authentication
                        String s = username + ":" + password;
                        // Username and password are joined as "username:password" before encoding;
                        // the result follows "Basic " in the Proxy-Authorization header.
                        Base64Encoder encoder = new Base64Encoder(s);
                        authenticationString = encoder.processString();
                    }
                    else
                    {
                        initProxy(server,port);
                    }
                }
                else
                {
                    useAuthentication = false;
                    initProxy(server,port);
                }
            }
            catch (Exception e)
            {	
                useProxy = false;
                e.printStackTrace();
            }
        }
    }
    
    public static URLConnectionManager getInstance()
    {
        // Created only on the first call; every later call returns the same object and its
        // settings.
        if (instance==null)
        {
            instance = new URLConnectionManager();
        }
        return instance;
    }
    
    public URLConnection getURLConnection(String urlString, boolean showErrorMessage)
    {
        if (useAuthentication)
        {
            try
            {
                URL url = new URL(urlString);
                // The cast requires an HTTP or HTTPS URL; any other scheme throws, which leads to
                // the error dialog and a null return.
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                // The header is set before any connect, which the connection requires;
                // openConnection has not contacted the server yet.
                urlConnection.setRequestProperty ("Proxy-Authorization", "Basic " + authenticationString);
                return urlConnection;
            }
            catch (Exception e)
            {
                if (showErrorMessage)
                    JOptionPane.showMessageDialog(null,
                        "An error occured while connecting to songhub.example using your Proxy Server settings with authentication.\n"+
                        "Please check your Proxy Server configuration and retry.\n" +
                        "If the error persists, contact support@songhub.example",
                        "Internet Connection Not Available",
                        JOptionPane.ERROR_MESSAGE);

                return null;
            }
        }
        else
        {
            try
            {                
                // Only URL parsing and connection creation can fail here. Network errors surface
                // later, when the caller actually connects or reads.
                return (new URL(urlString)).openConnection();
            }
            catch (Exception e)
            {
                if (showErrorMessage)
                    JOptionPane.showMessageDialog(null,
                        "An error occured while connecting to songhub.example.\n"+
                        "Please make sure that your computer is connected to the Internet.\n" +
                        "If your computer is in a LAN, please use the Configuration menu and " +
                        "provide your Proxy Server Address and Port number.\n" +
                        "If the error persists, contact support@songhub.example",
                        "Internet Connection Not Available",
                        JOptionPane.ERROR_MESSAGE);
                
                return null;
            }
        }
    }

    public void initProxy(final String host, final int port, final String username, final String password) 
    {
        // Replaces the default Authenticator for the whole JVM, not just for connections made
        // through this class.
        Authenticator.setDefault(new Authenticator()
        {
            protected PasswordAuthentication getPasswordAuthentication()
            {
                return new PasswordAuthentication(username, password.toCharArray());
            }
        });

        System.setProperty("http.proxyType", "4");
        // These system properties are process-wide and are read by HTTP connections opened
        // afterwards, including ones made outside this class.
        System.setProperty("http.proxyPort", Integer.toString(port));
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxySet", "true");
    }

    public void initProxy(String host, int port) 
    {
        // Sets only host and port, leaving any existing default Authenticator in place.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", Integer.toString(port));
    }
    
    /**
     * Fields filled by the constructor from the properties file; they are declared after the
     * methods but initialised before the constructor body runs.
     */
    boolean useProxy = false;
    boolean useAuthentication = false;
    String server;
    String username;
    String password;
    /**
     * Encoded "username:password", set only when authentication is enabled.
     */
    String authenticationString;
    /**
     * Parsed from ProxyPort; stays 0 when no proxy is configured.
     */
    int port;
}
