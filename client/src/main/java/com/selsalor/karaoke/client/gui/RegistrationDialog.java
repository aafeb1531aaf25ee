/*
 * A Swing dialog that collects a player's details, registers them through RegistrationAgent to get
 * a player ID, and then asks the user to type that ID back before saving everything to a
 * properties file. The constructor builds the form and, if the file already exists, fills and
 * locks the fields. Register runs verifyRegistrationFields and then registerPlayer, which stores
 * the returned ID, and switches the form to ID-entry mode. Complete compares the typed ID with the
 * stored one, calls saveRegistrationInfo and disposes the dialog. The caller then reads
 * isRegistrationComplete, getEmail and getPin.
 */
package com.selsalor.karaoke.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RegistrationDialog extends JDialog
{
	/**
	 * The ID returned by RegistrationAgent. It is null until registerPlayer succeeds, Complete
	 * checks the typed text against it, and it is written to the file under "playerID".
	 */
	private String playerID;

	/**
	 * Set only after Register succeeds; saveRegistrationInfo and getEmail both read it.
	 */
	private RegistrationInfo registrationInfo;

	/**
	 * A relative path, so java.io.File resolves it against the process working directory.
	 */
	private static final String REG_INFO_FILE = "SELSALOR/registration.txt";

	/**
	 * Becomes true only in saveRegistrationInfo, after the user has entered a matching player ID.
	 */
	private boolean registrationComplete = false;
    
    private JButton btnClose;
    private JButton btnComplete;
    private JButton btnRegister;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTextField jtfCity;
    private JTextField jtfCountry;
    private JTextField jtfEMail;
    private JTextField jtfFirstName;
    private JTextField jtfLastName;
    private JTextField jtfPlayerID;
    private JTextField jtfState;
    private JLabel lblCity;
    private JLabel lblCountry;
    private JLabel lblEmail;
    private JLabel lblFirstName;
    private JLabel lblLastName;
    private JLabel lblPlayerID;
    private JLabel lblState;

    
	public RegistrationDialog(Frame parent, boolean modal)
	{
		super(parent, modal);

		initComponents();
		
		// The form starts in details-entry mode: the player ID field is locked and Complete is
		// hidden until Register succeeds.
		lblPlayerID.setForeground(Color.GRAY);
		jtfPlayerID.setEditable(false);
		btnComplete.setEnabled(false);
		btnComplete.setVisible(false);
		
		// This must run after initComponents, because it writes into the fields that
		// initComponents creates.
		loadRegistrationInfo();
	}
	
	private void loadRegistrationInfo()
	{
		Properties propReg = new Properties();
		
		try
		{
			File f = new File(REG_INFO_FILE);
			
			// With no saved file, the form stays editable for a first-time registration.
			if(f.exists()==false)
				return;
			
			FileInputStream fis = new FileInputStream(f);
			
			propReg.load(fis);
			
			fis.close();
		}
		catch(Exception e)
		{
			// Any read or parse failure leaves the form as it was built, the same as when the file
			// is missing.
			return;
		}
		
		// These keys match the ones saveRegistrationInfo writes, so a saved registration reappears
		// here on the next open.
		jtfFirstName.setText(propReg.getProperty("firstName"));
		jtfLastName.setText(propReg.getProperty("lastName"));
		jtfEMail.setText(propReg.getProperty("email"));
		jtfCity.setText(propReg.getProperty("city"));
		jtfState.setText(propReg.getProperty("state"));
		jtfCountry.setText(propReg.getProperty("country"));
		jtfPlayerID.setText(propReg.getProperty("playerID"));

		lblFirstName.setForeground(Color.GRAY);
		lblLastName.setForeground(Color.GRAY);
		lblEmail.setForeground(Color.GRAY);
		lblCity.setForeground(Color.GRAY);
		lblState.setForeground(Color.GRAY);
		lblCountry.setForeground(Color.GRAY);
		lblPlayerID.setForeground(Color.GRAY);

		// Locking every field shows an earlier registration read-only; the player ID is shown, but
		// it is not copied into the playerID field.
		jtfFirstName.setEditable(false);
		jtfLastName.setEditable(false);
		jtfEMail.setEditable(false);
		jtfCity.setEditable(false);
		jtfState.setEditable(false);
		jtfCountry.setEditable(false);
		jtfPlayerID.setEditable(false);
		
		btnComplete.setEnabled(false);
		btnComplete.setVisible(false);
	}
	
    private void initComponents() 
    {
        jPanel1 = new JPanel();
        lblFirstName = new JLabel();
        jtfFirstName = new JTextField();
        lblLastName = new JLabel();
        jtfLastName = new JTextField();
        lblCity = new JLabel();
        lblState = new JLabel();
        lblCountry = new JLabel();
        jtfEMail = new JTextField();
        jtfCity = new JTextField();
        jtfState = new JTextField();
        lblEmail = new JLabel();
        jtfCountry = new JTextField();
        lblPlayerID = new JLabel();
        jtfPlayerID = new JTextField();
        jPanel2 = new JPanel();
        btnRegister = new JButton();
        btnComplete = new JButton();
        btnClose = new JButton();
  
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Registration Dialog");
  
        // With a null layout, each component is placed by setBounds. Labels sit at x=0 and fields
        // at x=90 with width 280, in rows 30 px apart starting at y=40.
        jPanel1.setLayout(null);
  
        lblFirstName.setFont(new Font("Verdana", Font.BOLD, 11));
        lblFirstName.setHorizontalAlignment(JLabel.RIGHT);
        lblFirstName.setText("First Name:");
        jPanel1.add(lblFirstName); lblFirstName.setBounds(0, 40, 80, 15);
        jPanel1.add(jtfFirstName); jtfFirstName.setBounds(90, 40, 280, 20);
  
        lblLastName.setFont(new Font("Verdana", Font.BOLD, 11));
        lblLastName.setHorizontalAlignment(JLabel.RIGHT);
        lblLastName.setText("Last Name:");
        jPanel1.add(lblLastName); lblLastName.setBounds(0, 70, 80, 15);
        jPanel1.add(jtfLastName); jtfLastName.setBounds(90, 70, 280, 20);
  
        lblCity.setFont(new Font("Verdana", Font.BOLD, 11));
        lblCity.setHorizontalAlignment(JLabel.RIGHT);
        lblCity.setText("City:");
        jPanel1.add(lblCity); lblCity.setBounds(0, 130, 80, 15);
  
        lblState.setFont(new Font("Verdana", Font.BOLD, 11));
        lblState.setHorizontalAlignment(JLabel.RIGHT);
        lblState.setText("State:");
        jPanel1.add(lblState); lblState.setBounds(0, 160, 80, 15);
  
        lblCountry.setFont(new Font("Verdana", Font.BOLD, 11));
        lblCountry.setHorizontalAlignment(JLabel.RIGHT);
        lblCountry.setText("Country:");
        jPanel1.add(lblCountry); lblCountry.setBounds(0, 190, 80, 15);
  
        jPanel1.add(jtfEMail); jtfEMail.setBounds(90, 100, 280, 20);
  
        jPanel1.add(jtfCity); jtfCity.setBounds(90, 130, 280, 20);
  
        jPanel1.add(jtfState); jtfState.setBounds(90, 160, 280, 20);
  
        lblEmail.setFont(new Font("Verdana", Font.BOLD, 11));
        lblEmail.setHorizontalAlignment(JLabel.RIGHT);
        lblEmail.setText("eMail:");
        jPanel1.add(lblEmail); lblEmail.setBounds(0, 100, 80, 15);
  
        jPanel1.add(jtfCountry); jtfCountry.setBounds(90, 190, 280, 20);
  
        lblPlayerID.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
        lblPlayerID.setForeground(new Color(0, 51, 102));
        lblPlayerID.setHorizontalAlignment(JLabel.RIGHT);
        lblPlayerID.setText("Player ID:");
        jPanel1.add(lblPlayerID); lblPlayerID.setBounds(20, 220, 60, 15);
  
        jPanel1.add(jtfPlayerID); jtfPlayerID.setBounds(90, 220, 280, 20);
  
        getContentPane().add(jPanel1, BorderLayout.CENTER);
  
        btnRegister.setText("Register");
        btnRegister.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                btnRegisterActionPerformed(evt);
            }
        });
        jPanel2.add(btnRegister);
  
        btnComplete.setText("Complete");
        btnComplete.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                btnCompleteActionPerformed(evt);
            }
        });
        jPanel2.add(btnComplete);
  
        btnClose.setText("Close");
        btnClose.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                btnCloseActionPerformed(evt);
            }
        });
        jPanel2.add(btnClose);
  
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
  
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // This centres a fixed 408x327 window. On a 1920x1080 screen, x=(1920-408)/2=756 and
        // y=(1080-327)/2=376 after integer division.
        setBounds((screenSize.width-408)/2, (screenSize.height-327)/2, 408, 327);
    }

    private void btnCompleteActionPerformed(ActionEvent evt) 
    {		
    	// Trimming lets an ID pasted with surrounding spaces still match.
    	String pin = jtfPlayerID.getText().trim();
    	
    	// Complete is visible only after a successful Register, so playerID is set by now. Any
    	// mismatch keeps the dialog open for another try.
    	if(!pin.equals(playerID))
    	{
   	        JOptionPane.showMessageDialog(
   	            this,
   	            "The playerID entered is invalid\n" +
   	            "Please copy the PlayerID number from your email into the Registration Dialog and press Complete",
   	            "Invalid PlayerID",
   	            JOptionPane.INFORMATION_MESSAGE
   	        );
   	  	    return;
    	}
    	
    	// Saving sets registrationComplete before the dialog is disposed, so the caller sees true
    	// afterwards.
    	saveRegistrationInfo();
    	
        JOptionPane.showMessageDialog(
            this,
            "You have successfully completed the Player Registration.",
            "Registration Complete!",
            JOptionPane.INFORMATION_MESSAGE
        );
        
        dispose();
    }

    private void btnRegisterActionPerformed(ActionEvent evt) 
    {		
      	// It returns null after showing its own error message, so there is nothing more to report
      	// here.
      	RegistrationInfo info = verifyRegistrationFields();
      	
    	if(info==null)
      		return;
 
	    // registerPlayer has already shown the connection error, and the form stays editable for a
	    // retry.
	    if(registerPlayer(info)==false)
	    	return;

	    // Make Registration entries uneditable. Change color of labels.
		registrationInfo = info;

		lblFirstName.setForeground(Color.GRAY);
		lblLastName.setForeground(Color.GRAY);
		lblEmail.setForeground(Color.GRAY);
		lblCity.setForeground(Color.GRAY);
		lblState.setForeground(Color.GRAY);
		lblCountry.setForeground(Color.GRAY);
		lblPlayerID.setForeground(Color.BLUE);
	    
		jtfFirstName.setEditable(false);
		jtfLastName.setEditable(false);
		jtfEMail.setEditable(false);
		jtfCity.setEditable(false);
		jtfState.setEditable(false);
		jtfCountry.setEditable(false);
		// The player ID field becomes the only editable field, where the ID from the email is
		// typed.
		jtfPlayerID.setEditable(true);
		
		// Hiding Close and Register leaves Complete as the only button, although the window's
		// close box still disposes the dialog (DISPOSE_ON_CLOSE).
		btnClose.setEnabled(false);
		btnClose.setVisible(false);
		btnRegister.setEnabled(false);
		btnRegister.setVisible(false);
		btnComplete.setEnabled(true);
		btnComplete.setVisible(true);
        
        JOptionPane.showMessageDialog(
            this,
            "An email was sent to "+info.getEmail()+" with your PlayerID number"+
            "\nPlease copy the PlayerID number from your email into the Registration Dialog and press Complete."+
            "\nIf you did not get this email, please see the Help! page on www.karaoke-vendor.example for more details.",
            "IMPORTANT: Please Check Your Email",
            JOptionPane.INFORMATION_MESSAGE
        );
    }                                        

    private void btnCloseActionPerformed(ActionEvent evt) 
    {                                         
    	dispose();
    }                

	/**
	 * Builds a RegistrationInfo from the trimmed field texts and colours each failing label red
	 * and each passing one black. If any check fails, it shows a single error box and returns
	 * null.
	 */
	private RegistrationInfo verifyRegistrationFields()
	{
		RegistrationInfo info = new RegistrationInfo();
		
		info.setFirstName(jtfFirstName.getText().trim());
		info.setLastName(jtfLastName.getText().trim());
		info.setEmail(jtfEMail.getText().trim());
		info.setCity(jtfCity.getText().trim());
		info.setState(jtfState.getText().trim());
		info.setCountry(jtfCountry.getText().trim());
		
		boolean status = true;
		
		if(info.getFirstName().length()<1)
		{
			lblFirstName.setForeground(Color.RED);
			status = false;
		}
		else
		{
			lblFirstName.setForeground(Color.BLACK);
		}
		
		// The minimum lengths are 1 for the first name and 2 for the last name, city, state and
		// country.
		if(info.getLastName().length()<2)
		{
			lblLastName.setForeground(Color.RED);
			status = false;
		}
		else
		{
			lblLastName.setForeground(Color.BLACK);
		}

		if(info.getCity().length()<2)
		{
			lblCity.setForeground(Color.RED);
			status = false;
		}
		else
		{
			lblCity.setForeground(Color.BLACK);
		}
		
		if(info.getState().length()<2)
		{
			lblState.setForeground(Color.RED);
			status = false;
		}
		else
		{
			lblState.setForeground(Color.BLACK);
		}
		
		if(info.getCountry().length()<2)
		{
			lblCountry.setForeground(Color.RED);
			status = false;
		}
		else
		{
			lblCountry.setForeground(Color.BLACK);
		}
		
		String email = info.getEmail();
		
		// The label is reset to black once, because any of the four checks below can turn it red.
		lblEmail.setForeground(Color.BLACK);
		
		if(email.length()<5)
		{
			lblEmail.setForeground(Color.RED);
			status = false;
		}

		if(email.indexOf('@')<1)
		{
			lblEmail.setForeground(Color.RED);
			status = false;
		}
		
		if(email.lastIndexOf('.')<3)
		{
			lblEmail.setForeground(Color.RED);
			status = false;
		}
		
		// The text was trimmed, so a space cannot be at index 0, and this test rejects any space
		// inside the address.
		if(email.indexOf(' ')>0)
		{
			lblEmail.setForeground(Color.RED);
			status = false;
		}
		
		if(status==false)
		{
     	    JOptionPane.showMessageDialog(
	            this,
	            "Please complete or correct all the fields marked in red.",
	            "Form Entry Error",
	            JOptionPane.ERROR_MESSAGE
	        );
	  	    
	  	    return null;
		}
				
		return info;
	}
	
	/**
	 * RegistrationAgent.register returns the player ID on success and null on failure. Only
	 * success overwrites playerID; failure shows the connection help message and returns false.
	 */
	private boolean registerPlayer(RegistrationInfo info)
	{
		RegistrationAgent agent = new RegistrationAgent();
		
		String pin = agent.register(info);
			
		if(pin!=null)
		{
	        playerID = pin;
				
			return true;
	    }
		
	    JOptionPane.showMessageDialog(
	        this,
	        "An error occured while trying to register\n" +
	        "Please ensure that your machine is connected to the Internet and try again.\n" +
	        "If your machine is in a LAN, please use the Configuration menu and provide your Proxy Server Settings.\n" +
	        "If you need help resolving this issue, please see the Help menu or contact support@karaoke-vendor.example",
	        "Registration Error",
	        JOptionPane.ERROR_MESSAGE
	    );
	
	    return false;
	}
	
	private void saveRegistrationInfo()
	{
		// The keys match those read by loadRegistrationInfo.
		Properties propReg = new Properties();
		
		propReg.put("firstName", registrationInfo.getFirstName());
		propReg.put("lastName", registrationInfo.getLastName());
		propReg.put("email", registrationInfo.getEmail());
		propReg.put("city", registrationInfo.getCity());
		propReg.put("state", registrationInfo.getState());
		propReg.put("country", registrationInfo.getCountry());
		propReg.put("playerID", playerID);
		
		try
		{
			// This throws if the SELSALOR directory does not exist. Any write failure is swallowed
			// and registration is still marked complete.
			FileOutputStream fos = new FileOutputStream(REG_INFO_FILE);
			propReg.store(fos, "This file is auto-generated by Example Karaoke Player. Do not delete.");
			fos.close();
		}
		catch(IOException ie)
		{
			// Proceed even if this operation failed
		}

		registrationComplete = true;
	}

	/**
	 * Meant to be read by the caller after the dialog is disposed. It stays false if the user
	 * closes the dialog before completing.
	 */
	public boolean isRegistrationComplete()
	{
		return registrationComplete;
	}
	
	/**
	 * This needs a successful Register during this dialog's lifetime, since registrationInfo is
	 * set nowhere else.
	 */
	public String getEmail()
	{
		return registrationInfo.getEmail().trim();
	}
	
	/**
	 * This is null unless registerPlayer succeeded during this dialog's lifetime.
	 */
	public String getPin()
	{
		return playerID;
	}
}
