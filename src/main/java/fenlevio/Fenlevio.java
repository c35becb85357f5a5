/*
 * Starts the desktop application. Class initialisation resolves the data directory, copies a few
 * settings into JVM system properties and reads launch flags. main then raises thread priorities,
 * sets the look and feel, creates the data directory, loads the Spring context and imports patient
 * data from disk, all on the main thread. The window is built later on the event dispatch thread
 * from the context's MainFrame bean, and a Begin dialog follows once the frame is visible. A
 * failure before that hand-off to the event thread shows a warning dialog and ends the JVM.
 */
package fenlevio;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeoutException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import resources.FenlevioImages;

import fenlevio.importer.DiskDataTools;
import fenlevio.service.PatientService;
import fenlevio.ui.FrameDisplay;
import fenlevio.ui.MainFrame;
import fenlevio.ui.dialog.Begin;

public class Fenlevio {
	private static Logger log = LogManager.getLogger();
	/**
	 * Built once when the class loads. The Polish locale is fixed when this instance is created.
	 */
	public final static ResourceBundle BUNDLE = new FenlevioBundle();
	/**
	 * Must stay declared above systemProperties. Static fields initialise in textual order, and
	 * the map's initializer reads this value, which would still be null if it came later.
	 */
	public final static String mainDirectory = getMainDir();
	public final static String dbName = "patientDatabase";
	
	public static boolean FILTER = false; 
	public static boolean DEBUG = isVmRunningInDebug();	
	
	/**
	 * Built by an anonymous HashMap subclass whose instance initializer fills the entries and then
	 * copies them into System properties. Those properties are therefore set as a side effect of
	 * loading this class, and the wrapped map is read-only afterwards.
	 */
	public static Map<String, String> systemProperties = Collections.unmodifiableMap(new HashMap<String, String>() {{
		put("mainDirectory", mainDirectory);		
		put("dbName", dbName);
		
		//Platform specific properties
		switch (OS.getCurrentSystem()) {
		// On macOS the OpenGL Java2D pipeline is requested here, during class initialisation and
		// so before main creates any Swing component. Other systems add nothing.
		case MAC:
			put("sun.java2d.opengl", "True"); break;					
		}
		
		//Add all of linked properties to java System properties
		System.getProperties().putAll(this);
	}});

	/**
	 * Launch flags from -D options. Only the exact lowercase string "true" turns a flag on; any
	 * other value or an absent property leaves it false.
	 */
	public static boolean undecorated = "true".equals(System.getProperty("fenlevio.undecorated"));
	public static boolean maximized = "true".equals( System.getProperty("fenlevio.maximized"));
	public static boolean serial = "true".equals( System.getProperty("fenlevio.serial"));
	public static boolean newUI = "true".equals(System.getProperty("fenlevio.newUI"));	
	
	/**
	 * An explicit fenlevio.mainDirectory property wins and is returned as given. Both defaults
	 * end with a separator. Non-Windows defaults are relative to the working directory.
	 */
	private static String getMainDir() {
		
		if (System.getProperties().containsKey("fenlevio.mainDirectory")) {
			return System.getProperty("fenlevio.mainDirectory");
		}	
					
		switch (OS.getCurrentSystem()) {
		case WINDOWS: return "C:\\Sinutronic\\";
		case MAC: return "fenlevio/";
		default: return "fenlevio/";
		}
	}
	
	public static void main(String[] args) throws IOException, TimeoutException {
		log.info("application start");
		
	    // Priority setting is best effort. An interrupted or failed event-thread call is only
	    // printed, and startup carries on.
	    try {
	        // Set max priority for thread main
	    	Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	    	log.info("Current priority is MAX");
	        // Set max priority for thread EDT
	        SwingUtilities.invokeAndWait(new Runnable(){
	            @Override
	            public void run(){
	            	Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	            	log.info("EDT priority is MAX");
	            }
	        });
	    } catch (InvocationTargetException | InterruptedException e) {
	        e.printStackTrace();
	    }
		
		try {			
			// Index 1 selects Nimbus. lookAndFeelName uses the same index as the setLookAndFeel
			// call, so the warning names the look and feel that failed.
			String[] lookAndFeels = {	"javax.swing.plaf.metal.MetalLookAndFeel",
										"javax.swing.plaf.nimbus.NimbusLookAndFeel",	
										"com.sun.java.swing.plaf.motif.MotifLookAndFeel", 
										"com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
										"com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel"};		
			
			String lookAndFeelName = lookAndFeels[1];	
			// Catching Throwable here keeps a missing look and feel from reaching the outer
			// handler, and Swing keeps its default.
			try { UIManager.setLookAndFeel(lookAndFeels[1]); } 
			catch (Throwable e) {log.warn("Can't set L&F with name: " + lookAndFeelName + " on this platform", e);}
			
			//Create main directory
			MainDirectoryCreator.createMainDirectory(mainDirectory);
			
			//Get Context from applicationContext.xml (SpringFramework)
			final ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");		
			
			// The disk import runs synchronously on the main thread, so the window only appears
			// after it finishes. An exception from it lands in the outer handler and aborts
			// startup.
			PatientService patientService = context.getBean(PatientService.class);
			DiskDataTools.importPatientsDataToDatabase(mainDirectory, patientService);			
			
			// Everything from here runs later on the event thread. Exceptions thrown there are not
			// caught by the handler below, which only covers the steps up to this call.
			EventQueue.invokeLater(new Runnable() {						
				@Override
				public void run() {
					// Must run before any file chooser is created, because a JFileChooser reads
					// these UIManager strings when it is built.
					loadFileChooserBUNDLE();										
								
					MainFrame mainFrame = context.getBean(MainFrame.class); 
					
					// Decoration can only be changed while the frame is not yet displayable, so
					// this has to come before setVisible.
					if(undecorated) mainFrame.setUndecorated(true);
					if (maximized) mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);	
					// Supplies 16, 32, 64 and 128 pixel icons so the platform can pick the closest
					// size.
					mainFrame.setIconImages(createIconsThumbnailsFromImage(FenlevioImages.getEndoViewerImage()));	
					mainFrame.initMainFrameAfterSpringContext();
						
					mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					
					// Vsync is requested before the frame is shown. A failed request is only
					// reported on stderr.
					setVsyncRequested(mainFrame, true);
					
					// The serial keyboard is started only when fenlevio.serial is true, and
					// before the frame is shown.
					if(serial) mainFrame.initSerialKeyboard();
					mainFrame.setVisible(true);
					// Opened after the frame is visible, with its title and message text taken
					// from the bundle.
					new Begin(mainFrame, BUNDLE.getString("selectPatientToStartTheExaminationTitle"), BUNDLE.getString("selectPatientToStartTheExamination")).setVisible(true);
				}
			});			
		} catch (Throwable e) {
			// The dialog text is fixed and adds only the exception class; the stack trace goes to
			// the log. The exit status is 0 even on this failure.
			log.fatal("Can't start application",e );
			JOptionPane.showMessageDialog(null,		    
				    "Nie można uruchomić programu teraz,\n" +
				    "trwa zamykanie poprzedniej sesji \n" +
				    "lub jest uruchomiona inna instancja programu.\n" + 
				    "Proszę upewnić się czy program nie został już uruchomiony,\n" +
				    "jeśli nie proszę sprobować ponowne uruchomienie za 10 sekund.\n" +
				    "\n"+
				    "Kod błędu:\n"+
				    e.getClass() ,
				    "EndoMaster: Nie można uruchomic programu teraz",
				    JOptionPane.WARNING_MESSAGE);
			System.exit(0);
		}
	}
	
	/**
	 * Builds an undecorated frame sized to the splash image and centred on the default screen. For
	 * a 1920x1080 display and a 600x400 image the location is ((1920-600)/2, (1080-400)/2) = (660,
	 * 340). The frame is made visible before the image is handed to FrameDisplay, and the caller
	 * is left to close it.
	 */
	private static JFrame createSplash () {
		JFrame frame = new JFrame();
		BufferedImage image = FenlevioImages.splash();
				      
	      frame.setSize(image.getWidth(), image.getHeight());
	      frame.setUndecorated(true);
	     
	      DisplayMode dm = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();            
	      int centerX = dm.getWidth();
	      int centerY = dm.getHeight();
	      frame.setLocation((centerX-frame.getWidth())/2, (centerY-frame.getHeight())/2);		 		      
	
		FrameDisplay frameDisplay = new FrameDisplay(null);		      
		frame.setLayout(new BorderLayout());	      
		frame.add(frameDisplay); 
		frame.setVisible(true); 						
		frameDisplay.processFrame(image, 1, 1);
		
		return frame;		      
	}
	
	/**
	 * Calls the internal Swing method through reflection, so this compiles without a direct
	 * reference to that class. The method is static, so the receiver passed to invoke is ignored.
	 * If the class or method cannot be found or called, the error is printed to stderr and the
	 * frame is left as it was.
	 */
	static void setVsyncRequested (JFrame frame, boolean vsync) {
		
		try {
      		Class<?> cls = Class.forName("com.sun.java.swing.SwingUtilities3");
      		Method m = cls.getMethod("setVsyncRequested", new Class[] { Container.class, boolean.class });
      		m.invoke(cls, new Object[] { frame, vsync });        		
      	} catch(Throwable e) {
      		System.err.println("Warning: Error while requesting vsync: " + e);
      	}
	}
	
	/**
	 * Doubling from 16 stops after 128, giving four square ARGB images of 16, 32, 64 and 128
	 * pixels in that order. Each is drawn from a smooth-scaled copy of the source, so a non-square
	 * source is stretched to a square.
	 */
	public static ArrayList<Image> createIconsThumbnailsFromImage (Image image) {
		ArrayList<Image> imgs = new ArrayList<Image>();
		
		for (int size = 16; size <= 128; size *= 2) {
			BufferedImage thumbnail = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			thumbnail.getGraphics().drawImage(image.getScaledInstance(size, size, Image.SCALE_SMOOTH), 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), null);
			imgs.add(thumbnail);
		}		
		return imgs;
	}
	
	/**
	 * Bundle lookups here never throw for a missing key; FenlevioBundle returns the key text
	 * itself.
	 */
	private static void loadFileChooserBUNDLE() {
		
		UIManager.put("FileChooser.fileNameLabelText", Fenlevio.BUNDLE.getString("FileChooser.fileNameLabelText"));
		UIManager.put("FileChooser.filesOfTypeLabelText", Fenlevio.BUNDLE.getString("FileChooser.filesOfTypeLabelText"));	
		UIManager.put("FileChooser.lookInLabelText", Fenlevio.BUNDLE.getString("FileChooser.lookInLabelText"));
		UIManager.put("FileChooser.upFolderToolTipText", Fenlevio.BUNDLE.getString("FileChooser.upFolderToolTipText"));
		UIManager.put("FileChooser.homeFolderToolTipText", Fenlevio.BUNDLE.getString("FileChooser.homeFolderToolTipText"));
		UIManager.put("FileChooser.newFolderToolTipText", Fenlevio.BUNDLE.getString("FileChooser.newFolderToolTipText"));
		UIManager.put("FileChooser.listViewButtonToolTipText", Fenlevio.BUNDLE.getString("FileChooser.listViewButtonToolTipText"));

		UIManager.put("FileChooser.detailsViewButtonToolTipText", Fenlevio.BUNDLE.getString("FileChooser.detailsViewButtonToolTipText"));

		UIManager.put("FileChooser.saveButtonText", Fenlevio.BUNDLE.getString("FileChooser.saveButtonText"));
		UIManager.put("FileChooser.openButtonText", Fenlevio.BUNDLE.getString("FileChooser.openButtonText"));
		UIManager.put("FileChooser.cancelButtonText", Fenlevio.BUNDLE.getString("FileChooser.cancelButtonText"));	
		UIManager.put("FileChooser.updateButtonText", Fenlevio.BUNDLE.getString("FileChooser.updateButtonText"));
		UIManager.put("FileChooser.helpButtonText", Fenlevio.BUNDLE.getString("FileChooser.helpButtonText"));	
		UIManager.put("FileChooser.saveButtonToolTipText", Fenlevio.BUNDLE.getString("FileChooser.saveButtonToolTipText"));
		UIManager.put("FileChooser.openButtonToolTipText", Fenlevio.BUNDLE.getString("FileChooser.openButtonToolTipText"));	
		UIManager.put("FileChooser.cancelButtonToolTipText", Fenlevio.BUNDLE.getString("FileChooser.cancelButtonToolTipText"));
		UIManager.put("FileChooser.updateButtonToolTipText", Fenlevio.BUNDLE.getString("FileChooser.updateButtonToolTipText"));	
		UIManager.put("FileChooser.helpButtonToolTipText", Fenlevio.BUNDLE.getString("FileChooser.helpButtonToolTipText"));
	}
	
	/**
	 * True if fenlevio.debug is "true" or the JVM has a jdwp agent. The argument list's toString
	 * starts with "[", so a match is never at index 0. For example, "[-agentlib:jdwp=...]" gives
	 * 1.
	 */
	private static boolean isVmRunningInDebug() {
		return "true".equals(System.getProperty("fenlevio.debug")) || ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("-agentlib:jdwp") > 0;
	}
}
