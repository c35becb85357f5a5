/*
 * Sends HTML mail over authenticated SMTPS and turns Swing components into in-memory JPEG data
 * sources. sendMail builds a session from fixed connection settings and wraps the body in a
 * single-part related multipart. It then connects, sends to the one TO recipient and closes the
 * transport. createDataSource does not depend on sendMail.
 */
package fenlevio.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.activation.DataSource;
import javax.imageio.ImageIO;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.swing.JComponent;

import org.springframework.stereotype.Service;

@Service
public class MailService {

    public void sendMail(String textBody, String mailAdres) throws NoSuchProviderException, MessagingException {
        String host = "smtp.gmail.com";
        int port = 465;
        String login = "mailer@sender.example";
        String password = "*************";

        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtps");
        props.put("mail.smtps.host", host);
        props.put("mail.smtps.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        // getDefaultInstance returns the JVM-wide default session, so the properties given on the
        // first call are the ones kept for later calls.
        Session mailSession = Session.getDefaultInstance(props);
        mailSession.setDebug(true);
        Transport transport = mailSession.getTransport();


        MimeMessage message = new MimeMessage(mailSession);
        message.setSubject("Grafik Hotelowy auto mail");
        // An unparsable address throws an AddressException from the InternetAddress constructor
        // before any connection is opened.
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(mailAdres));

        // A related multipart lets inline parts refer to each other by content id; here it carries
        // only the HTML body.
        MimeMultipart multipart = new MimeMultipart("related");

        BodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent(textBody, "text/html");

        multipart.addBodyPart(bodyPart);

        message.setContent(multipart);

        transport.connect(host, port, login, password);

        transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));

        transport.close();
    }

    /**
     * Paints the component at its current size into an RGB image and JPEG-encodes it into memory.
     * A component that is not yet laid out has zero width or height, which BufferedImage rejects
     * with an IllegalArgumentException.
     */
    public DataSource createDataSource(JComponent component) throws IOException {
        BufferedImage paintingImage = new BufferedImage(component.getWidth(),component.getHeight(),BufferedImage.TYPE_INT_RGB);
        component.paint(paintingImage.getGraphics());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(paintingImage, "jpg", out);

        return new ByteArrayDataSource(out.toByteArray(), "application/octet-stream");
    }
}
