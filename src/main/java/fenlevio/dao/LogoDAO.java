/*
 * Persistence operations for print logos: storing, removing and listing them, marking one as the
 * default and loading a logo's picture.
 */
package fenlevio.dao;

import java.awt.image.BufferedImage;
import java.util.List;
import fenlevio.domain.Logo;

public interface LogoDAO {

	void saveOrUpdateLogo(Logo logo);

	void delLogo(Logo logo);

	void updateLogo(Logo logo);

	List<Logo> listAll();

	Logo defaultLogo();

	void setDefaultLogo(Logo logo);

	BufferedImage getLogoImage(Logo logo);
}
