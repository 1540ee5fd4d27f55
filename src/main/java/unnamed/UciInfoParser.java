/*
 * Parses single lines of UCI engine output into state shared with an EngineSession. 'readyok' and
 * 'uciok' set session flags, and 'uciok' first copies the collected options into the session's
 * list. Info lines that carry a pv update depth, hash use, speed, time and score, turn the pv into
 * moves from the given position, and publish every stored line keyed by multipv. 'option name'
 * lines add UciOption entries, 'bestmove' notifies the session, and 'id name' records the engine
 * name. Options reach the session only when 'uciok' arrives, and their keys include the engine
 * name only if 'id name' came first.
 */
package unnamed;

import android.util.Log;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciOptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

public final class UciInfoParser {
	/**
	 * Keywords of an info line; a token in this list closes the value of the previous keyword and
	 * may open a new one.
	 */
	public static final List infoTokens = Arrays.asList("depth", "seldepth", "time", "nodes", "pv", "multipv", "score", "currmove", "currmovenumber", "hashfull", "nps", "tbhits", "cpuload", "string", "refutation", "currline");
	public int depth;
	public Integer hashFull;
	public Vector optionKey;
	public ArrayList options;
	/**
	 * Latest evaluation per multipv index; being a TreeMap, it publishes lines in index order, 1
	 * first.
	 */
	public TreeMap multiPvMap;
	public EngineSession engine;
	public Integer multipv;
	public Integer time;
	public String score;
	public String engineName;
	public Integer nps;

	/**
	 * Prefixes option names with the engine name, e.g. engine "Foo" and "Hash" give "Foo_Hash";
	 * before any 'id name' line this gives "null_Hash".
	 */
	public final String key(String s) {
		return engineName + "_" + s;
	}

	public final void handleLine(ChessPosition position, String line) {
		if(line.equals("readyok")) {
			engine.readyOk = true;
			return;
		}

		// uciok
		if(line.equals("uciok")) {
			// Clear and refill happen under the list's own lock, so a reader synchronizing on it
			// never sees the list empty between the two steps.
			synchronized(engine.options) {
				engine.options.clear();
				engine.options.addAll(options);
			}
			engine.uciOk = true;
			return;
		}

		// Search results
		if(line.startsWith("info") && line.contains(" pv ")) {
			// Stays 1 when the line carries no multipv.
			Integer multipv = 1;
			// Each flag marks which keyword the next token belongs to; pv and score values span
			// several tokens, and the others take exactly one.
			boolean readMultipv = false, readPv = false, readScore = false, readDepth = false, readSeldepth = false, readHashfull = false, readNps = false, readTime = false;
			String scoreText = "";
			// Splits on single whitespace characters, so double spaces give empty tokens; the trim
			// calls keep these from adding spaces to the pv and score text.
			String[] tokens = line.split("\\s");
			String pvText = "";
			for(String token : tokens) {
				if(UciInfoParser.infoTokens.contains(token)) {
					switch(token) {
					// A new pv restarts the move text, so only the last pv on a line is kept.
					case "pv": {
						pvText = "";
						readPv = true;
						readScore = false;
						break;
					}
					// continue skips the readNps reset after the chain, which would otherwise
					// clear the flag just set.
					case "nps": {
						readPv = false;
						readScore = false;
						readHashfull = false;
						readNps = true;
						continue;
					}
					case "time": {
						readPv = false;
						readScore = false;
						readNps = false;
						readTime = true;
						continue;
					}
					case "depth": {
						readPv = false;
						readScore = false;
						readDepth = true;
						break;
					}
					case "score": {
						scoreText = "";
						readPv = false;
						readScore = true;
						break;
					}
					case "hashfull": {
						readPv = false;
						readScore = false;
						readHashfull = true;
						break;
					}
					case "seldepth": {
						readPv = false;
						readScore = false;
						readSeldepth = true;
						break;
					}
					case "multipv": {
						readMultipv = true;
						readPv = false;
						break;
					}
					// Keywords such as currmove or string end pv, score and hash capture; their
					// values then reach the final else branch and are dropped.
					default: {
						readPv = false;
						readScore = false;
						readHashfull = false;
					}
					}
				}
				else if(readPv) {
					pvText = (pvText + " " + token).trim();
					continue;
				}
				else if(readScore) {
					scoreText = (scoreText + " " + token).trim();
					continue;
				}
				else if(readDepth) {
					// A non-numeric depth is stored as -1.
					int value = -1;
					try {
						value = Integer.parseInt(token);
					}
					catch(NumberFormatException e) {
						// ignore
					}
					this.depth = value;
					readDepth = false;
					continue;
				}
				else if(readSeldepth) {
					try {
						Integer.parseInt(token);
					}
					catch(NumberFormatException e) {
						// ignore
					}
					readSeldepth = false;
					continue;
				}
				else if(readHashfull) {
					int value = -1;
					try {
						value = Integer.parseInt(token);
					}
					catch(NumberFormatException e) {
						// ignore
					}
					this.hashFull = value;
					readHashfull = false;
					continue;
				}
				else if(readNps) {
					int value = -1;
					try {
						value = Integer.parseInt(token);
					}
					catch(NumberFormatException e) {
						// ignore
					}
					this.nps = value;
				}
				else {
					if(readTime) {
						int value = -1;
						try {
							value = Integer.parseInt(token);
						}
						catch(NumberFormatException e) {
							// ignore
						}
						this.time = value;
						readTime = false;
						continue;
					}
					// A bad multipv is logged, and the line keeps index 1.
					if(readMultipv) {
						try {
							multipv = Integer.parseInt(token);
						}
						catch(NumberFormatException e) {
							Log.w("gj0", "unable to convert " + token, e);
						}
						readMultipv = false;
					}
					continue;
				}
				// an nps value or any keyword that does not skip here ends a pending nps value
				readNps = false;
			}

			// Only the first two words count: "cp 35 lowerbound" stores "35", "mate -3" stores
			// "mate in 3", and "mate 0" stores an empty score. With no score words, the previous
			// score stays.
			String[] score_s = scoreText.split("\\s");
			if(score_s.length > 1) {
				if(score_s[0].equals("cp")) {
					this.score = score_s[1];
				}
				else if(score_s[0].equals("mate")) {
					if(score_s[1].equals("0")) {
						this.score = "";
					}
					else {
						try {
							this.score = "mate in " + Math.abs(Integer.parseInt(score_s[1]));
						}
						catch(NumberFormatException e) {
							this.score = "mate in " + score_s[1];
						}
					}
				}
			}
			if(pvText.length() > 0) {
				this.multipv = multipv;
				Vector moves = new Vector();
				String[] moveTokens = pvText.split("\\s");
				ChessPosition current = new ChessPosition(position);
				try {
					for (String m : moveTokens) {
						ChessMove move = GameFileUtils.parseUciMove(current, m);
						if (!move.isCastleMove()) {
							break;
						}
						moves.add(move);
						try {
							current.makeMove(move.getWrappedMove());
						} catch (IllegalStateException ignored) {
						}
					}
				} catch (IllegalArgumentException e) {
					Log.d("pi0", "illegal move caught for position " + position.toFen() + " moves: " + pvText, e);
				}
				optionKey = moves;
				String scoreValue = this.score;
				String[] pvTokens = pvText.split("\\s");
				// Centipawns become pawns: "35" gives "+0.35", negated when getToPlay() returns 1.
				// A value within 0.01 of zero can only be 0 or -0 here, so -0.0 prints as 0.0. A
				// score already converted on an earlier line, such as "+0.35", fails parseInt and
				// is kept as it is.
				if(scoreValue != null && !scoreValue.startsWith("mate") && pvTokens.length > 0) {
					try {
						float value = ((float)Integer.parseInt(scoreValue)) / 100f;
						if(position.getToPlay() == 1) {
							value = -value;
						}
						if(Math.abs(0f - value) < 0.01f) {
							value = Math.abs(value);
						}
						scoreValue = "" + value;
						if(((double)value) > 0f) {
							scoreValue = "+" + value;
						}
					}
					catch(NumberFormatException e) {
						// ignore
					}
				}
				this.score = scoreValue;
			}

			// Publishes only once there is a score and at least one move. The entry replaces any
			// earlier one with the same multipv, and the whole map is sent as a new list.
			if(this.score != null && this.optionKey != null && !this.optionKey.isEmpty()) {
				this.multiPvMap.put(this.multipv, new EvaluationScore(this.engineName, position, this.score, this.optionKey, this.depth, this.nps));
				engine.publishResults(new ArrayList(this.multiPvMap.values()));
			}
		}
		else if(line.startsWith("option name")) {
			boolean hasDefault = false;
			String defaultValue = "";
			ArrayList options = this.options;
			Log.d("gj0", line);
			if(line.length() > 12) {
				// Drops the 12 characters of "option name ".
				String optionText = line.substring(12);
				String[] words = optionText.split("\\s");
				// A name may span several words, e.g. "Skill Level"; the words up to 'type' are
				// joined with spaces.
				StringBuilder name = new StringBuilder(words[0]);
				boolean typeSeen = false;
				for(int index = 1; index < words.length; ++index) {
					if(!words[index].equals("type")) {
						if(words[index].equals("check")) {
							// The value is the word after 'default', e.g. "Ponder type check
							// default false" gives "false".
							if(index + 2 < words.length) {
								String value = words[index + 2];
								options.add(new UciOption(UciOptionType.CHECK, this.key(name.toString()), name.toString(), value));
							}
							return;
						}
						if(words[index].equals("spin")) {
							String optionName = name.toString();
							// The index + 6 check requires room for 'default', 'min' and 'max'
							// with their values, which may come in any order. "Hash type spin
							// default 16 min 1 max 1024" gives default "16", min 1 and max 1024. A
							// missing value is logged, and a non-numeric one aborts the line.
							if(index + 6 < words.length) {
								Integer min = null;
								Integer max = null;
								Integer def = null;
								try {
									for(int i = index + 1; i < words.length; ++i) {
										if(words[i].equals("min")) {
											if(i + 1 < words.length) {
												min = Integer.valueOf(words[i + 1]);
												continue;
											}
										}
										if(words[i].equals("max")) {
											if(i + 1 < words.length) {
												max = Integer.valueOf(words[i + 1]);
												continue;
											}
										}
										if(words[i].equals("default")) {
											if(i + 1 < words.length) {
												def = Integer.valueOf(words[i + 1]);
											}
										}
									}

									if(min != null && max != null && def != null) {
										UciOption option = new UciOption(UciOptionType.SPIN, this.key(optionName), optionName, "" + def);
										option.min = min;
										option.max = max;
										options.add(option);
									}
									else {
										Log.e("gj0", "invalid UCI option: " + optionText);
									}
								}
								catch(NumberFormatException e) {
									Log.e("gj0", "invalid UCI option: " + optionText);
									return;
								}
							}
							return;
						}
						else {
							// Only the single word after 'default' is kept. A value of "null", in
							// any letter case, is replaced by defaultValue.
							if(words[index].equals("string")) {
								if(index + 2 < words.length) {
									String value = words[index + 2];
									if(value.toLowerCase(Locale.getDefault()).equals("null")) {
										value = defaultValue;
									}
									UciOptionType type;
									if(name.toString().equals("EvalFile")) {
										type = UciOptionType.FILE;
									}
									else {
										type = UciOptionType.STRING;
									}
									options.add(new UciOption(type, this.key(name.toString()), name.toString(), value));
								}
								return;
							}
							if(words[index].equals("combo")) {
								String optionName = name.toString();
								// Subtracting 3 leaves out 'combo', 'default' and the default
								// value, so the pairs left count the var entries. "Style type
								// combo default Normal var Solid var Normal var Risky" splits into
								// 11 words with combo at 2, giving (11-2-3)/2 = 3. The option is
								// rejected if any slot stays empty or the default is not among the
								// vars.
								if(index + 4 < words.length) {
									int count = (words.length - index - 3) / 2;
									String[] values = new String[count];
									int filled = 0;
									for(int i = index + 1; i < words.length; ++i) {
										if(words[i].equals("var")) {
											if(i + 1 < words.length) {
												if(filled < count) {
													values[filled] = words[i + 1];
													++filled;
												}
												continue;
											}
										}

										if(!words[i].equals("default")) {
											continue;
										}

										if(i + 1 >= words.length) {
											continue;
										}

										defaultValue = words[i + 1];
									}

									for(int i = 0; i < count; ++i) {
										if(values[i] == null) {
											Log.e("gj0", "invalid UCI option: " + optionText);
											return;
										}

										if(values[i].equals(defaultValue)) {
											hasDefault = true;
										}
									}

									if(hasDefault) {
										UciOption option = new UciOption(UciOptionType.COMBO, this.key(optionName), optionName, defaultValue);
										option.choices = values;
										options.add(option);
									}
									else {
										Log.e("gj0", "invalid UCI option: " + optionText);
									}
								}
								return;
							}

							// Buttons carry no value and are not added.
							if(words[index].equals("button")) {
								return;
							}

							// Only words before 'type' join the name; after it, unknown words are
							// skipped.
							if(!typeSeen) {
								name.append(" ");
								name.append(words[index]);
							}
							continue;
						}
					}

					typeSeen = true;
				}
			}
		}
		else if(line.startsWith("bestmove") && !line.contains("nomove")) {
			// Notifies the session unless the line contains 'nomove'.
			engine.onBestMove();
		}
		else if(line.startsWith("id name") && line.length() > 8) {
			// Drops "id name " and keeps the rest, which key() then uses as the option prefix.
			engineName = line.substring(8).trim();
			engine.engineName = engineName;
		}
	}

}
