/*
 * Presents a dialog where the user turns proxy use on or off, enters a proxy host and port, and
 * optionally a username and password, all kept in a properties file relative to the working
 * directory. The constructor builds the widgets with absolute positions and then prefills them
 * from that file. The two checkboxes enable their fields when ticked, and disable and clear them
 * when unticked. Save validates the input and then writes the file, or deletes it when proxy use
 * is off. Cancel closes without writing. The keys read in readProxyConfiguration are the same ones
 * written in saveProxyConfiguration.
 */
package com.selsalor.karaoke.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ProxyServerDialog extends JDialog {

  /** Creates new form ProxyServerDialog */
  public ProxyServerDialog(Frame parent, boolean modal) {

    super(parent, modal);

    // With no size yet this placement means little; initComponents later calls setBounds, which
    // replaces it with a screen-centred 600x447 box.
    setLocationRelativeTo(null);
    
    initComponents();
    // Proxy use starts off, and readProxyConfiguration overrides it only when a file exists and
    // its UseProxy line is read.
    cbxUseProxyServer.setSelected(false);
    readProxyConfiguration();
  }
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    jPanel1 = new JPanel();
    cbxUseProxyServer = new JCheckBox();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    jLabel4 = new JLabel();
    jtfProxyAddress = new JTextField();
    jtfProxyPort = new JTextField();
    btnOK = new JButton();
    cbxAuthentication = new JCheckBox();
    jLabel5 = new JLabel();
    jLabel6 = new JLabel();
    jLabel7 = new JLabel();
    jtfUsername = new JTextField();
    jPassword = new JPasswordField();
    btnCancel = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Proxy Server Configuration");
    // With a null layout every component sits at the explicit setBounds pixel rectangle given
    // below, so moving or adding a control means editing those coordinates by hand.
    jPanel1.setLayout(null);

    jPanel1.setToolTipText("Save Proxy Server Configuration Changes");
    cbxUseProxyServer.setText("Use Proxy Server");
    cbxUseProxyServer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cbxUseProxyServerActionPerformed(evt);
      }
    });

    jPanel1.add(cbxUseProxyServer);
    cbxUseProxyServer.setBounds(50, 90, 310, 23);

    jLabel1.setText("If your computer is in a Local Area Network and connects to the Internet ");
    jPanel1.add(jLabel1);
    jLabel1.setBounds(50, 40, 500, 15);

    jLabel2.setText("through a Proxy Server, please provide the Proxy Server IP address and port number");
    jPanel1.add(jLabel2);
    jLabel2.setBounds(50, 60, 520, 15);

    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setText("Address:");
    jPanel1.add(jLabel3);
    jLabel3.setBounds(70, 130, 70, 15);

    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText("Port Number:");
    jPanel1.add(jLabel4);
    jLabel4.setBounds(50, 170, 90, 15);

    // The address and port fields start disabled; only the Use Proxy Server handler or a stored
    // UseProxy=true enables them.
    jtfProxyAddress.setEnabled(false);
    jPanel1.add(jtfProxyAddress);
    jtfProxyAddress.setBounds(150, 130, 310, 20);

    jtfProxyPort.setEnabled(false);
    jPanel1.add(jtfProxyPort);
    jtfProxyPort.setBounds(150, 170, 310, 20);

    btnOK.setText("Save");
    btnOK.setToolTipText("Save changes to Proxy Server Configuration");
    btnOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnOKActionPerformed(evt);
      }
    });

    jPanel1.add(btnOK);
    btnOK.setBounds(201, 360, 90, 23);

    cbxAuthentication.setText("Use Authentication");
    cbxAuthentication.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cbxAuthenticationActionPerformed(evt);
      }
    });

    jPanel1.add(cbxAuthentication);
    cbxAuthentication.setBounds(50, 250, 160, 23);

    jLabel5.setText("If your Proxy Server needs authentication, please supply your username and password");
    jPanel1.add(jLabel5);
    jLabel5.setBounds(60, 210, 500, 30);

    jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel6.setText("Username:");
    jPanel1.add(jLabel6);
    jLabel6.setBounds(60, 280, 80, 20);

    jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel7.setText("Password:");
    jPanel1.add(jLabel7);
    jLabel7.setBounds(70, 320, 70, 20);

    // The credential fields start disabled; the authentication checkbox handler or a stored
    // UseAuthentication=true enables them.
    jtfUsername.setEnabled(false);
    jPanel1.add(jtfUsername);
    jtfUsername.setBounds(150, 280, 310, 20);

    jPanel1.add(jPassword);
    jPassword.setEnabled(false);
    jPassword.setBounds(150, 320, 310, 20);

    btnCancel.setText("Cancel");
    btnCancel.setToolTipText("Close Proxy Server Configuration Dialog without saving changes");
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnCancelActionPerformed(evt);
      }
    });

    jPanel1.add(btnCancel);
    btnCancel.setBounds(320, 360, 80, 23);

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the dialog on screen, for example on a 1920x1080 screen x=(1920-600)/2=660 and
    // y=(1080-447)/2=316.
    setBounds((screenSize.width-600)/2, (screenSize.height-447)/2, 600, 447);
  }

  /**
   * Closes without touching the file, so every edit since the dialog opened is discarded.
   */
  private void btnCancelActionPerformed(ActionEvent evt) {
    this.dispose();
  }

  /**
   * Unticking clears the credentials as well as disabling them, so ticking again starts with empty
   * fields rather than the earlier values.
   */
  private void cbxAuthenticationActionPerformed(ActionEvent evt) {
    if(!cbxAuthentication.isSelected()) {
      jtfUsername.setText("");
      jtfUsername.setEnabled(false);
      jPassword.setText("");
      jPassword.setEnabled(false);
    } else {
      jtfUsername.setEnabled(true);
      jPassword.setEnabled(true);
    }
  }

  /**
   * When saveProxyConfiguration returns false it has already shown its own error message, and the
   * dialog stays open so the user can correct the input.
   */
  private void btnOKActionPerformed(ActionEvent evt) {
    if(saveProxyConfiguration()) {
      JOptionPane.showMessageDialog(this, "Please restart Encore Karaoke Player for your new Proxy Settings to take effect.", "Proxy Server Settings Updated", JOptionPane.INFORMATION_MESSAGE);
      this.dispose();
    }
  }

  /**
   * Unticking clears and disables the address and port; the authentication checkbox is independent
   * and keeps its state.
   */
  private void cbxUseProxyServerActionPerformed(ActionEvent evt) {
    if(!cbxUseProxyServer.isSelected()) {
      jtfProxyAddress.setText("");
      jtfProxyAddress.setEnabled(false);
      jtfProxyPort.setText("");
      jtfProxyPort.setEnabled(false);
    } else {
      jtfProxyAddress.setEnabled(true);
      jtfProxyPort.setEnabled(true);
    }
  }

 /**
  * Returns true once the settings are written or the file is removed, and false after showing an
  * error dialog; the path is resolved against the process working directory, the same file
  * readProxyConfiguration reads.
  */
 private boolean saveProxyConfiguration() {
    File proxyFile = new File("SELSALOR/proxy.properties");
    // With proxy use off, the file is written and then deleted, so a later readProxyConfiguration
    // finds no file and starts with the proxy disabled; a failed write here only prints a stack
    // trace and the method still returns true.
    if(!cbxUseProxyServer.isSelected()) {
       Properties props = new Properties();
       props.put("UseProxy", "false");
       try {
          FileOutputStream out = new FileOutputStream(proxyFile);
          props.store(out, "Proxy Server Configuration File Created by Encore Karaoke Player");
          out.close();
       } catch(Exception e) {
          e.printStackTrace();
       }
       proxyFile.delete();
    } else {
       String server = jtfProxyAddress.getText();
       String port = jtfProxyPort.getText();
       String username = jtfUsername.getText();
       String password = new String(jPassword.getPassword());
       // Only emptiness is checked; any non-empty text, including spaces, is accepted as the
       // address.
       if(server == null || server.length() < 1) {
         JOptionPane.showMessageDialog(this, "Please check your server address" + server,
                             "Invalid Server address ", JOptionPane.ERROR_MESSAGE);
         return false;
       }
       if(port == null || port.length() < 1) {
         JOptionPane.showMessageDialog(this, "Please check your port number " + port,
                             "Invalid Port Number ", JOptionPane.ERROR_MESSAGE);
         return false;
       }
       // parseInt only checks that the text is a decimal int, with no range test: "8080" passes,
       // "80a" is rejected, and "70000" is accepted.
       try {
         Integer.parseInt(port);
       } catch(NumberFormatException nfe) {
         JOptionPane.showMessageDialog(this, "Port Number not an integer: " + port,
                             "Invalid Port Number ", JOptionPane.ERROR_MESSAGE);
         return false;
       } 
       Properties props = new Properties();
       props.put("UseProxy", "true");
       props.put("ProxyServer", server);
       props.put("ProxyPort", port);
       // With authentication off, the file holds UseAuthentication=false and no Username or
       // Password keys; with it on, both are stored as plain text.
       if(cbxAuthentication.isSelected()) {
          props.put("UseAuthentication", "true");
          props.put("Username", username);
          props.put("Password", password);
       }else {
          props.put("UseAuthentication", "false");
          props.remove("Username");
          props.remove("Password");
       }
       try {
          // FileOutputStream truncates any existing file, so each save replaces every earlier key;
          // a missing parent directory makes it throw, which is reported to the user and returns
          // false.
          FileOutputStream out = new FileOutputStream(proxyFile);
          props.store(out, 
              "Proxy Server Configuration File Created by Encore Karaoke Player."+
              " Do not change or delete.");
          out.close();
       } catch(Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(this, "Could not save the Proxy Server settings: " + e.getMessage(),
                              "Proxy Server Settings Not Saved", JOptionPane.ERROR_MESSAGE);
          return false;
       }             
    } // else
    return true;
  }
  
  /**
   * Reading and widget setup share one try block, so any failure prints a stack trace and leaves
   * the widgets as they were set up to that point.
   */
  private void readProxyConfiguration() {
     File proxyFile = new File("SELSALOR/proxy.properties");
     if(!proxyFile.exists()) {
        cbxUseProxyServer.setSelected(false);
        return;
     }
     
     Properties props = new Properties();
     try {
        FileInputStream in = new FileInputStream(proxyFile);
        props.load(in);
        in.close();
        // getProperty returns null for an absent key, and setText(null) leaves the field empty.
        jtfProxyAddress.setText(props.getProperty("ProxyServer"));
        jtfProxyPort.setText(props.getProperty("ProxyPort"));
        // Only the exact text "true" ticks the box; a missing UseProxy key throws
        // NullPointerException here, which is caught below after the address and port were already
        // filled in.
        cbxUseProxyServer.setSelected(props.getProperty("UseProxy").equals("true"));
        jtfProxyAddress.setEnabled(cbxUseProxyServer.isSelected());
        jtfProxyPort.setEnabled(cbxUseProxyServer.isSelected());
        String useAuthentication = props.getProperty("UseAuthentication");
        // A file with no UseAuthentication key leaves the authentication box unticked and the
        // credential fields disabled.
        if(useAuthentication == null) {
	   return;
	}
	cbxAuthentication.setSelected(useAuthentication.equals("true"));
	if(cbxAuthentication.isSelected()) {
	   jtfUsername.setText(props.getProperty("Username"));
	   jPassword.setText(props.getProperty("Password"));
	   jtfUsername.setEnabled(true);
	   jPassword.setEnabled(true);
	}
     } catch(Exception e) {
        e.printStackTrace();
     }
  }

      /**
       * Opens the dialog on a throwaway frame for manual testing; because it is modal, show blocks
       * until the dialog is disposed.
       */
      public static void main(String[] args) {
       new ProxyServerDialog(new JFrame(), true).show();
    }

    private JButton btnCancel;
    private JButton btnOK;
    private JCheckBox cbxAuthentication;
    private JCheckBox cbxUseProxyServer;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPasswordField jPassword;
    private JTextField jtfProxyAddress;
    private JTextField jtfProxyPort;
    private JTextField jtfUsername;

}
