/*
 * Gives static access to logo storage. Spring creates the component and injects the DAO into a
 * static field, and each static method forwards to that DAO, so they work only after the component
 * has been initialised. getDefaultLogo creates and stores a blank logo when no default exists.
 */
package fenlevio.service;

import java.awt.image.BufferedImage;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.dao.LogoDAO;
import fenlevio.domain.Logo;

@Component
public class LogoService {
    /**
     * Static so the static methods can reach the instance Spring injects through the private
     * setter.
     */
    private static LogoDAO logoDAO;

    @Autowired
    private void setLogoDao(LogoDAO logoDAO){
        LogoService.logoDAO = logoDAO;
    }

    public static List<Logo> allLogos(){
        return logoDAO.listAll();
    }

    public static void saveOrUpdateLogo(Logo logo){
        logoDAO.saveOrUpdateLogo(logo);
    }

    public static void setDefaultLogo(Logo logo){
        logoDAO.setDefaultLogo(logo);
    }

    public static Logo getDefaultLogo(){
        Logo logo = logoDAO.defaultLogo();
        if(logo==null){
            logo = new Logo();
            System.out.println(allLogos());
            // The new logo is saved before it is marked as default, so the DAO receives a stored
            // object.
            saveOrUpdateLogo(logo);
            System.out.println(logo.getId());
            setDefaultLogo(logo);
        }
        return logo;
    }

    public static BufferedImage getLogoImage(Logo logo){
        return logoDAO.getLogoImage(logo);
    }
}
