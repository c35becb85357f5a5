/*
 * Adjusts saturation, brightness and contrast of TYPE_INT_RGB frames in place, optionally
 * compensating strobe banding column by column. filterImage turns slider levels into factors and
 * hands int RGB images to the private filter. That filter samples rows to estimate a per-column
 * brightness offset, then rewrites every pixel. Other image types come back untouched. The brig
 * buffer is reused across calls while the width stays the same.
 */
package fenlevio.tools;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;
import java.util.Arrays;

public class ImageProcessor {
	
	private int[] rgb = new int[3];
	float[] saturationArray;
	float[] brightnessArray;
	float[] smoothSaturation;
	float[] smoothBrightness;
	private int[][] brig;
	
	public ImageProcessor(){
		
	}
	public BufferedImage doSharpen(BufferedImage b){
		ConvolveOp sharpen = null;
		// The kernel weights sum to 1, so flat areas keep their value while edges are amplified.
		// filter returns a new image, with the border zero-filled by ConvolveOp's default edge
		// handling.
		float data [] = {0, -1, 0,   -1, 5, -1,    0, -1, 0};
		Kernel kernel = new Kernel(3, 3,data);
		sharpen = new ConvolveOp(kernel);
		return sharpen.filter(b, null);
	}
	
	public BufferedImage filterImage(BufferedImage b,int saturationLevel,int brightnessLevel,int contrastLevel,boolean stroboFiltering){	
		if(brightnessLevel==0&&saturationLevel==0&&contrastLevel==0&&!stroboFiltering){
			return b;
		}
		// Levels become factors: saturation 150 gives 1, brightness 450 gives 1 (later times 127),
		// and contrast 150 gives 1.
		float saturationMultiplier = saturationLevel/150f;
		float brightnessValue = brightnessLevel/450f;
		float contrastMultiplier = contrastLevel/150f;
		int type = b.getType();
		if(BufferedImage.TYPE_INT_RGB==type){
			filterTYPE_INT_RGB_image(b, stroboFiltering, saturationMultiplier, brightnessValue,contrastMultiplier);
		}else{
			System.out.println("image type :"+b.getType());
		}
		return b;
	}

	private void filterTYPE_INT_RGB_image(BufferedImage b, boolean stroboFiltering, float saturationMultiplier,
										  float brightnessValue, float contrastMultiplier) {
		boolean callibrate = true;
		int[] da = ((DataBufferInt)b.getRaster().getDataBuffer()).getData();
		int w = b.getWidth();
		int h = b.getHeight();
		int[] vertMedian = new int[w];
		int sampledRows = 100;
		int y = 0;
		int[] order = new int[sampledRows];
		if(callibrate){
			if(brig==null||brig.length!=sampledRows||brig[0].length!=w){
				System.out.println("new brig");
				brig = new int[sampledRows][w];
			}
			// sample evenly spaced rows and high-pass filter their brightness
			for(int i = 0;i<sampledRows;i++){
				for(int j = 0;j<w;j++){
					// The row index is i*h/100 in integer steps, so for h=480 rows 0, 4, 9, 14 and
					// so on are sampled.
					int rgb = da[i*h/sampledRows*w+j];
					int r = (rgb>>16)&0xff;
					int g = (rgb>>8)&0xff;
					int b2 = (rgb)&0xff;
					int v =  (r+g+b2)/3;
					brig[i][j] = v;
				}
				 // Each row is replaced by its local mean minus its value over a window of half
				 // the width, so columns darker than their surroundings get positive offsets.
				 brig[i] = upFilter(brig[i], w/2);

			}
			// per-column median of the sampled rows
			for(int x = 0;x<w;x++){
				for(y = 0;y<sampledRows;y++){
					order[y] = brig[y][x];
				}
				Arrays.sort(order);
				// order[50] is the median of the 100 sampled offsets, a per-column value that
				// single unusual rows barely move.
				vertMedian[x] = order[order.length/2];
			}
		}
			

		int b3 = 0;
		for(int aa:vertMedian){
			b3+=Math.abs(aa);
		}
		
		
		
		int lightThreshold = 400;
		
		
		int index, v=0,r,g,b2;
		for(
				int x = 0;x<w;x++
		){
			int br = 0;
			if(vertMedian != null){
				br = vertMedian[x];
			}
			// Offsets are computed on every call but are added only when strobe filtering is on.
			if (!stroboFiltering) {
				br = 0;
			}
			for(
					y = 0;y<h;y++
			){
				index = y*w+x;
				v = da[index];
				// Bits 16-23 go to b2 and bits 0-7 to r and are written back to the same places;
				// since every step treats the channels alike, the names don't change the result.
				b2 = (v>>16)&0xff;
				g = (v>>8)&0xff;
				r = v&0xff;
				r=r+br;
				g=g+br;
				b2=b2+br;
				int v3 = (r+g+b2)/3;
				// Moves each channel away from the pixel mean: with factor 1, r=200 and mean 150
				// becomes 250; negative levels pull towards grey.
				r-=(int)((v3-r)*saturationMultiplier);
				g-=(int)((v3-g)*saturationMultiplier);
				b2-=(int)((v3-b2)*saturationMultiplier);
				r+=(int)(brightnessValue*127);
				g+=(int)(brightnessValue*127);
				b2+=(int)(brightnessValue*127);
				// Pushes channels away from mid-grey 127: factor 1 turns 100 into 73. The results
				// are then clamped to 0..255.
				r-=(int)((127-r)*contrastMultiplier);
				g-=(int)((127-g)*contrastMultiplier);
				b2-=(int)((127-b2)*contrastMultiplier);
				if(r<0)
					r=0;
				if(g<0)
					g=0;
				if(b2<0)
					b2=0;
				if(r>255)
					r=255;
				if(g>255)
					g=255;
				if(b2>255)
					b2=255;
				da[index] = r+(g<<8)+(b2<<16);
			}
		}
		     if(callibrate&&false){
					for(int i = 0;i<sampledRows;i++){
						for(int j = 0;j<w;j++){
							v=brig[i][j]+127&0xff;
							int rgb = (h-sampledRows-100+i-1)*w+j;
							da[rgb] = v+(v<<8)+(v<<16);
						}
					}
					for(int j = 0;j<w;j++){
						for(int i = 0;i<50;i++){
							v=vertMedian[j]+127&0xff;
							int rgb = (h-50+i-1)*w+j;
							da[rgb] = v+(v<<8)+(v<<16);
						}
					}
				}
	}
	
	/**
	 * Averages 1/(2d+1) over all entries, where d is the distance to index: an equal entry adds 1
	 * and distance 1 adds 1/3. An empty array gives NaN.
	 */
	public double scoreAround(int[]order,int index){
		double sum=0.0d;
		for(int i : order){
			sum+=1.0d/(dist(index, i)*2+1);
		}
		return sum/order.length;
	}
	
	private int dist(int i, int i2) {
		if(i>i2)
			return i-i2;
		return i2-i;
	}
	public int countAround(int[]order,int index,int dist){
		int count=0;
		for(int i : order){
			
			if(i>=index-dist&&i<=index+dist){
				count++;
			}
		}
		return count;
	}
	/**
	 * Entry j sums a[0], a[j+l], a[2(j+l)] and so on; with l=2, entry 0 uses stride 2 and entry 1
	 * stride 3. l must be positive, because a stride of 0 never advances.
	 */
	public int[] fff(int[]a,int l,int tol){
		int[] ret = new int[tol-l];
			for(int j = 0;j<ret.length;j++){
				for(int i = 0;i<a.length;i=i+j+l){
					ret[j]+=a[i];
				}
				
			}
		return ret;
	}
	/**
	 * Running mean over range values. At the start the window is padded with copies of the first
	 * element, and its indexes are clamped to both array ends.
	 */
	private int[] smooth(int[] vertMedian,int range){
		int[] sm = new int[vertMedian.length];
		int sum = vertMedian[0]*(range/2);
		for(int i = 0;i<range/2;i++){
			sum+=vertMedian[i];
		}
		sm[0] = sum/range;
		for(int i = 1;i<vertMedian.length;i++){
				int minusIndex = i-range/2;
				if(minusIndex<0)
					minusIndex=0;
				sum-=vertMedian[minusIndex];
				int plusIndex = i+range/2;
				if(plusIndex>vertMedian.length-1)
					plusIndex = vertMedian.length-1;
				sum+=vertMedian[plusIndex];
				sm[i] = sum/range;
		}
		return sm;
	}
	/**
	 * For each element, counts neighbours within offset by walking left and right from it. Returns
	 * the value with the highest count, the first one on ties.
	 */
	private int findMostRepeatingElementInSortedArry(int[]a,int offset){
		int[] occurrencTable = new int[a.length];
		for(int i = 0;i<a.length;i++){
			int j 	  = i; while(j>0				&&  a[j]>=a[i]-offset) {j--;occurrencTable[i]++;}j = i;
			while(j<a.length&&  a[j]<=a[i]+offset) {j++;occurrencTable[i]++;}
		}
		return a[getIndexOfmax(occurrencTable)];
	}
	
	private int getIndexOfmax(int[]a){
		int max = Integer.MIN_VALUE;
		int index = -1;
		for(int i = 0;i<a.length;i++){
			if(a[i]>max){
				max = a[i];
				index = i;
			}
		}
		return index;
	}
	/**
	 * Uses the same window as smooth but returns the window mean minus the element. A range below
	 * 1 makes the integer division throw ArithmeticException, which filterImage reaches for widths
	 * below 2.
	 */
	private int[] upFilter(int[] vertMedian,int range){
		int[] sm = new int[vertMedian.length];
		int sum = vertMedian[0]*(range/2);
		for(int i = 0;i<range/2;i++){
			sum+=vertMedian[i];
		}
		sm[0] = sum/range-vertMedian[0];
		for(int i = 1;i<vertMedian.length;i++){
				int minusIndex = i-range/2;
				if(minusIndex<0)
					minusIndex=0;
				sum-=vertMedian[minusIndex];
				int plusIndex = i+range/2;
				if(plusIndex>vertMedian.length-1)
					plusIndex = vertMedian.length-1;
				sum+=vertMedian[plusIndex];
				sm[i] = sum/range-vertMedian[i];
		}
		return sm;
	}
	


}
