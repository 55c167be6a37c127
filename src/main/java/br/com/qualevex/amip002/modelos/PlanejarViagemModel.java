/*
 * Plain data tree for a trip plan: routes hold legs, legs hold steps, and a step may nest
 * sub-steps (Step2) and carry transit details with departure and arrival stops and the line. Every
 * type is a non-static inner class with public fields. Many have the same shape, such as the
 * lat/lng pairs and the text/value pairs, but each is a separate type. The only logic is text
 * formatting: duration texts are shortened, and a parenthesized number in stop names or step
 * instructions is pulled out with one regex and turned into a stop number or a boarding or
 * alighting line.
 */
package br.com.qualevex.amip002.modelos;

import br.com.cyderio.framework.models.GeoPosicao;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlanejarViagemModel
{
	public List<Route> routes;

	public class OverviewPolyline
	{
		public String points;
	}

	public class Northeast
	{
		public double lat;
		public double lng;
	}

	public class Southwest
	{
		public double lat;
		public double lng;
	}

	public class Bounds
	{
		public Northeast northeast;
		public Southwest southwest;
	}

	public class Route
	{
		public List<Object> waypoint_order;
		public Bounds bounds;
		public String copyrights;
		public List<Leg> legs;
		public OverviewPolyline overview_polyline;
		public String summary;
		public List<String> warnings;
	}

	public class Location
	{
		public double lat;
		public double lng;
	}

	public class Distance
	{
		public String text;
		public int value;
	}

	public class Duration
	{
		public String text;
		public int value;
	}

	public class DepartureTime
	{
		public String text;
		public String time_zone;
		public int value;
	}

	public class ArrivalTime
	{
		public String text;
		public String time_zone;
		public int value;
	}

	public class Leg
	{
		/**
		 * Shortens Portuguese unit words in duration.text. Plurals are replaced before singulars,
		 * since replacing "minuto" first would turn "minutos" into "mins". Example: "1 hora 5
		 * minutos" becomes "1 h 5 min". duration and its text must be set, because nothing here
		 * guards them.
		 */
		public String getTimeFormatted()
		{
			String texto = duration.text;
			texto = texto.replace("minutos", "min").replace("minuto", "min");
			texto = texto.replace("horas", "h").replace("hora", "h");
			texto = texto.replace("segundos", "s").replace("segundo", "s");
			return texto;
		}

		public List<Object> via_waypoint;
		public Distance distance;
		public Duration duration;
		public String end_address;
		public EndLocation end_location;
		public String start_address;
		public StartLocation start_location;
		public List<Step> steps;
		public DepartureTime departure_time;
		public ArrivalTime arrival_time;
	}

	public class EndLocation
	{
		public double lat;
		public double lng;
	}

	public class StartLocation
	{
		public double lat;
		public double lng;
	}

	public class Duration2
	{
		public String text;
		public int value;
	}

	public class Distance2
	{
		public String text;
		public int value;
	}

	public class Polyline
	{
		public String points;
	}

	public class StartLocation2
	{
		public double lat;
		public double lng;
	}

	public class EndLocation2
	{
		public double lat;
		public double lng;
	}

	public class Step2
	{
		public Distance3 distance;
		public Duration3 duration;
		public EndLocation3 end_location;
		public String html_instructions;
		public Polyline2 polyline;
		public StartLocation3 start_location;
		public String travel_mode;
		public String maneuver;
	}

	public class Distance3
	{
		public String text;
		public int value;
	}

	public class Duration3
	{
		public String text;
		public int value;
	}

	public class EndLocation3
	{
		public double lat;
		public double lng;
	}

	public class Polyline2
	{
		public String points;
	}

	public class StartLocation3
	{
		public double lat;
		public double lng;
	}

	public class Step
	{
		public List<GeoPosicao> pontos;

		public float distanceWarningGps = 300;

		/**
		 * Prints distance.value as an integer followed by " m", e.g. 250 gives "250 m";
		 * distance.text is not used.
		 */
		public String getDistanceFormatted()
		{
			return String.format("%d m", this.distance.value);
		}

		/**
		 * Same unit shortening as Leg.getTimeFormatted, applied to this step's duration text.
		 */
		public String getTimeFormatted()
		{
			String texto = duration.text;
			texto = texto.replace("minutos", "min").replace("minuto", "min");
			texto = texto.replace("horas", "h").replace("hora", "h");
			texto = texto.replace("segundos", "s").replace("segundo", "s");
			return texto;
		}

		/**
		 * Takes the first parenthesized text in html_instructions, strips the parentheses, parses
		 * it as an int and returns it as a string, so "(0042)" gives "42". Only the first group
		 * counts: "Rua (A) (42)" yields "". A missing group or a null instructions string also
		 * yields "", because the exception from the matcher or the parse is caught.
		 */
		public String getStopPoint()
		{
			String text = "";
			try
			{
				Pattern p = Pattern.compile("\\((.*?)\\)"); /* regex pattern */
				Matcher m = p.matcher(html_instructions);
				if (m.find()) /* buscando */
				{
					String match = m.group();
					match = match.replace("(", "").replace(")", "");
					int code = Integer.parseInt(match);
					try
					{
						text = String.valueOf(code);
					}
					catch (Exception ignored)
					{
					}
				}
			}
			catch (Exception ignored)
			{
			}
			return text;
		}

		/**
		 * Replaces the parenthesized stop number with a new line reading "Embarque no Ponto N",
		 * e.g. "Ônibus Centro (0042)" becomes "Ônibus Centro \nEmbarque no Ponto 42".
		 * String.replace swaps every occurrence of that exact text, not only the first. With no
		 * group, or a non-numeric one, the instructions come back unchanged.
		 */
		public String getInstructionsFormatted()
		{
			try
			{
				Pattern p = Pattern.compile("\\((.*?)\\)"); /* regex pattern */
				Matcher m = p.matcher(html_instructions);
				if (m.find()) /* buscando */
				{
					String match = m.group();
					match = match.replace("(", "").replace(")", "");
					int code = Integer.parseInt(match);
					try
					{
						return html_instructions.replace(m.group(), String.format("\nEmbarque no Ponto %s", code));
					}
					catch (Exception ignored)
					{
						return html_instructions;
					}
				}
				else
				{
					return html_instructions;
				}
			}
			catch (Exception ignored)
			{

			}

			return html_instructions;
		}

		public Distance2 distance;
		public Duration2 duration;
		public EndLocation2 end_location;
		public String html_instructions;
		public Polyline polyline;
		public StartLocation2 start_location;
		public TransitDetails transit_details;
		public String travel_mode;
		/**
		 * Nested sub-steps; Step2 has neither transit details nor its own steps list.
		 */
		public List<Step2> steps;
	}

	public class Vehicle
	{
		public String icon;
		public String name;
		public String type;
	}

	public class Agency
	{
		public String name;
		public String phone;
		public String url;
	}

	public class Line
	{
		public String name;
		public String short_name;
		public Vehicle vehicle;
		public List<Agency> agencies;
	}

	public class Location2
	{
		public double lat;
		public double lng;
	}

	public class ArrivalStop
	{
		/**
		 * Same number extraction as Step.getStopPoint, applied to the stop name.
		 */
		public String getStopPoint()
		{
			String text = "";
			try
			{
				Pattern p = Pattern.compile("\\((.*?)\\)"); /* regex pattern */
				Matcher m = p.matcher(name);
				if (m.find()) /* buscando */
				{
					String match = m.group();
					match = match.replace("(", "").replace(")", "");
					int code = Integer.parseInt(match);
					try
					{
						text = String.valueOf(code);
					}
					catch (Exception ignored)
					{
					}
				}
			}
			catch (Exception ignored)
			{
			}
			return text;
		}

		/**
		 * Turns the parenthesized stop number into "\nDesembarque no Ponto N", e.g. "Terminal
		 * (0105)" becomes "Terminal \nDesembarque no Ponto 105". Unlike the boarding text, a name
		 * with no group, or with a non-numeric one, still gets "\nDesembarque" appended.
		 */
		public String getNameFormatted()
		{
			try
			{
				Pattern p = Pattern.compile("\\((.*?)\\)"); /* regex pattern */
				Matcher m = p.matcher(name);
				if (m.find()) /* buscando */
				{
					String match = m.group();
					match = match.replace("(", "").replace(")", "");
					int code = Integer.parseInt(match);
					return name.replace(m.group(), String.format("\nDesembarque no Ponto %s", code));
				}
				else
				{
					return name + ("\nDesembarque");
				}
			}
			catch (Exception ignored)
			{

			}

			return name + ("\nDesembarque");
		}

		public Location2 location;
		public String name;
	}

	public class DepartureStop
	{
		/**
		 * Same number extraction as ArrivalStop.getStopPoint; this class has no name-formatting
		 * counterpart.
		 */
		public String getStopPoint()
		{
			String text = "";
			try
			{
				Pattern p = Pattern.compile("\\((.*?)\\)"); /* regex pattern */
				Matcher m = p.matcher(name);
				if (m.find()) /* buscando */
				{
					String match = m.group();
					match = match.replace("(", "").replace(")", "");
					int code = Integer.parseInt(match);
					try
					{
						text = String.valueOf(code);
					}
					catch (Exception ignored)
					{
					}
				}
			}
			catch (Exception ignored)
			{
			}
			return text;
		}


		/**
		 * Uses the shared Location type, while ArrivalStop uses Location2; both hold only lat and
		 * lng.
		 */
		public Location location;
		public String name;
	}

	public class ArrivalTime2
	{
		public String text;
		public String time_zone;
		public int value;
	}

	public class DepartureTime2
	{
		public String text;
		public String time_zone;
		public int value;
	}

	public class TransitDetails
	{
		public ArrivalStop arrival_stop;
		public DepartureStop departure_stop;
		public ArrivalTime2 arrival_time;
		public DepartureTime2 departure_time;
		public String headsign;
		public int num_stops;
		public Line line;
	}

	public String status;
}
