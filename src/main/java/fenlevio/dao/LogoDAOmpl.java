/*
 * Reads and writes Logo rows through the session bound to the current context, so each call must
 * run where the configuration provides one. Saving rebuilds the image blob on the attached copy,
 * one logo is flagged as default by a pair of bulk updates, and images are decoded from the stored
 * blob on demand.
 */
package fenlevio.dao;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sql.rowset.serial.SerialBlob;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import fenlevio.domain.Logo;

/*
 * Encapsulates access to Logo data stored in database. 
 * */
@Repository
public class LogoDAOmpl implements LogoDAO {
	Logger log = LogManager.getLogger();
	
	@Autowired
	private SessionFactory sessionFactory;
	
	@Override
	public void saveOrUpdateLogo(Logo logo) {
		// merge returns the session's attached copy. The blob and id are set on that copy, and the
		// new id is then copied back to the caller's object.
		Logo attached = (Logo) sessionFactory.getCurrentSession().merge(logo); 	

		try {
			if(logo.getImageData() != null)
			attached.setImageData(Hibernate.createBlob(logo.getImageData().getBinaryStream()));
			else { 
				// A null image becomes an empty blob, on the caller's object as well, so the
				// attached copy is given an empty image rather than none.
				logo.setImageData(new SerialBlob(new byte[0]));
				attached.setImageData(Hibernate.createBlob(logo.getImageData().getBinaryStream()));
			}
		} catch (Exception e) {
			log.info(e);		
		}
		
		sessionFactory.getCurrentSession().saveOrUpdate(attached);			
		logo.setId(attached.getId());
	}

	@Override
	public void delLogo(Logo logo) {
		sessionFactory.getCurrentSession().delete(logo);
	}

	@Override
	public void updateLogo(Logo logo) {
		sessionFactory.getCurrentSession().update(logo);
	}

	@Override
	public List<Logo> listAll() {
		return sessionFactory.getCurrentSession().createQuery("FROM Logo").list();
	}

	@Override
	public Logo defaultLogo() {
		// uniqueResult gives null when no logo is flagged and throws if more than one is.
		return (Logo) sessionFactory.getCurrentSession().createQuery("FROM Logo l where l.defaultChoose = ?").setParameter(0, true).uniqueResult();		
	}

	@Override
	public void setDefaultLogo(Logo logo) {
		// Flags the chosen id first, then clears every other row. When that id exists, its logo is
		// left as the only default.
		sessionFactory.getCurrentSession().createQuery("UPDATE Logo l SET l.defaultChoose= true where l.id = ?").setParameter(0, logo.getId()).executeUpdate();
		sessionFactory.getCurrentSession().createQuery("UPDATE Logo l SET l.defaultChoose= false where not (l.id = ?)").setParameter(0, logo.getId()).executeUpdate();
	}
	
	@Override
	public BufferedImage getLogoImage(Logo logo) {
		
		// Reloads by id so the blob comes from the session rather than from the passed object.
		// ImageIO.read returns null for data no installed reader understands, and a decode failure
		// also yields null after the stream is closed.
		logo = (Logo) sessionFactory.getCurrentSession().createQuery("FROM Logo l where l.id = ?").setParameter(0, logo.getId()).uniqueResult();
		
		try {
			InputStream is = logo.getImageData().getBinaryStream();
			BufferedImage b = null;
			try {
				b = ImageIO.read(is);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			is.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}						
	}


}
