/*
 * Maps icon code strings "1" to "35" to weather drawable ids, and eight compass abbreviations to
 * string resource ids. Both lookups compare the input against each known code in turn and return 0
 * when nothing matches.
 */
package com.lanviro.utils;

import com.lanviro.R;

public class WeatherTools {
	
	String iconNum;
	
	/**
	 * Accepts only the codes "1" through "35" written without a leading zero, so "05" or " 5"
	 * yields 0. A null code throws NullPointerException at the first equals call.
	 */
	public static int getWeatherDrawable(String iconNum){
		// Android resource ids are never 0, so callers can treat 0 as meaning no icon.
		int weatherDrawable = 0;
		// Every comparison runs even after a match, but because the codes are distinct, at most
		// one branch assigns a value.
		if (iconNum.equals("1")) {
			weatherDrawable = R.drawable.weather01;
		} 
		if (iconNum.equals("2")) {
		    weatherDrawable = R.drawable.weather02;
		}
		if (iconNum.equals("3")) {
		    weatherDrawable = R.drawable.weather03;
		}
		if (iconNum.equals("4")) {
		    weatherDrawable = R.drawable.weather04;
		}
		if (iconNum.equals("5")) {
		    weatherDrawable = R.drawable.weather05;
		}
		if (iconNum.equals("6")) {
		    weatherDrawable = R.drawable.weather06;
		}
		if (iconNum.equals("7")) {
		    weatherDrawable = R.drawable.weather07;
		}
		if (iconNum.equals("8")) {
		    weatherDrawable = R.drawable.weather08;
		}
		if (iconNum.equals("9")) {
		    weatherDrawable = R.drawable.weather09;
		}
		// Two-digit codes map to drawables of the same number, e.g. "10" to weather10, while
		// single-digit codes gain a leading zero in the drawable name, e.g. "7" to weather07.
		if (iconNum.equals("10")) {
		    weatherDrawable = R.drawable.weather10;
		}
		if (iconNum.equals("11")) {
		    weatherDrawable = R.drawable.weather11;
		}
		if (iconNum.equals("12")) {
		    weatherDrawable = R.drawable.weather12;
		}
		if (iconNum.equals("13")) {
		    weatherDrawable = R.drawable.weather13;
		}
		if (iconNum.equals("14")) {
            weatherDrawable = R.drawable.weather14;
        }
		if (iconNum.equals("15")) {
		    weatherDrawable = R.drawable.weather15;
		}
		if (iconNum.equals("16")) {
	        weatherDrawable = R.drawable.weather16;
	    }
		if (iconNum.equals("17")) {
		    weatherDrawable = R.drawable.weather17;
		}
		if (iconNum.equals("18")) {
		    weatherDrawable = R.drawable.weather18;
		}
		if (iconNum.equals("19")) {
		    weatherDrawable = R.drawable.weather19;
		}
		if (iconNum.equals("20")) {
		    weatherDrawable = R.drawable.weather20;
		}
		if (iconNum.equals("21")) {
		    weatherDrawable = R.drawable.weather21;
		}
		if (iconNum.equals("22")) {
		    weatherDrawable = R.drawable.weather22;
		}
		if (iconNum.equals("23")) {
		    weatherDrawable = R.drawable.weather23;
		}
		if (iconNum.equals("24")) {
		    weatherDrawable = R.drawable.weather24;
		}
		if (iconNum.equals("25")) {
		    weatherDrawable = R.drawable.weather25;
		}
		if (iconNum.equals("26")) {
        weatherDrawable = R.drawable.weather26;
		}
		if (iconNum.equals("27")) {
        weatherDrawable = R.drawable.weather27;
		}
		if (iconNum.equals("28")) {
	        weatherDrawable = R.drawable.weather28;
	    }
		if (iconNum.equals("29")) {
	        weatherDrawable = R.drawable.weather29;
	    }
		if (iconNum.equals("30")) {
	        weatherDrawable = R.drawable.weather30;
	    }
		if (iconNum.equals("31")) {
	        weatherDrawable = R.drawable.weather31;
	    }
		if (iconNum.equals("32")) {
	        weatherDrawable = R.drawable.weather32;
	    }
		if (iconNum.equals("33")) {
	        weatherDrawable = R.drawable.weather33;
	    }
		if (iconNum.equals("34")) {
	        weatherDrawable = R.drawable.weather34;
	    }
		if (iconNum.equals("35")) {
	        weatherDrawable = R.drawable.weather35;
	    }
	    return weatherDrawable;
	}
	
	/**
	 * Only the uppercase abbreviations N, S, E, W, NE, NW, SE and SW are recognised. Points such
	 * as NNE and lowercase input give 0, and a null direction throws NullPointerException after
	 * the log line.
	 */
	public static int getLongWindDirection(String windDir){
        int fullWindDir = 0;
        // The raw input is logged before matching, which makes the unmatched codes that lead to 0
        // visible in the log.
        Logger.info("Wind direction: "+windDir);
        if (windDir.equals("N")) {
            fullWindDir = R.string.N;
        }
        if (windDir.equals("S")) {
            fullWindDir = R.string.S;
        }
        if (windDir.equals("E")) {
            fullWindDir = R.string.E;
        }
        if (windDir.equals("W")) {
            fullWindDir = R.string.W;
        }
        if (windDir.equals("NE")) {
            fullWindDir = R.string.NE;
        }
        if (windDir.equals("NW")) {
            fullWindDir = R.string.NW;
        }
        if (windDir.equals("SE")) {
            fullWindDir = R.string.SE;
        }
        if (windDir.equals("SW")) {
            fullWindDir = R.string.SW;
        }
        return fullWindDir;
    }

}
