// Stand-in for the ChatVideo backend's chat side: room history, public and private messages, the
// lives bar, nickname change, audio and photo uploads, and translation. It plugs into server.js
// beside rest.js and sockets.js; state is in memory like store.js.
//
// Socket.IO (payloads are JSON strings, as the app's handlers expect):
//   from the app  sendMessage         Message to the sender's current room (stored in its history)
//                 sendMessagePrivate  Message to the one user whose nickname is its receptorPrivate ("@nick")
//   to the app    message             a Message of the room, to everyone in it but the sender
//                 messagePrivate      a private Message, to its receiver's clients
//                 userLive            UserUpdateEvent { type: "on" | "off", user } when a user starts/stops a live
// REST:
//   GET  /api/rooms/:roomId/messages   the room's history, newest first
//   GET  /api/lives                    users who are live
//   PUT  /api/usuarios/:id/nickname    { nickname } -> Result { success, data: user } or { error: un_length | un_exists }
//   POST /api/audio                    multipart, part "file" -> { path }: the URL the stand-in serves it at
//   POST /api/mod_photo                { name, image: base64 JPEG } -> { code, message, url }: the photo check
//   POST /api/translate                { from, to, text } -> { text }
//   GET  /uploads/:file                a stored upload
//   GET  /giphy/:id.gif                the items of the Giphy stand-in (stubs/giphy GPHCore): a 1x1 GIF each,
//                                      of a colour from the id
//
// The photo check is real but small: it decodes the JPEG's markers and reads its size from the
// frame header. Not a whole JPEG (or unreadable): code 0 (invalid_pic); smaller than 64 px a side:
// code 0 too. Otherwise code 1 and the image is stored. The app's other codes (2 no face, 3 and 4
// text, 5 nudity) need image classifiers the stand-in doesn't have, so it never answers them.
//
// Translation is a small word-for-word dictionary (Spanish <-> English, a few dozen common words);
// words it doesn't know are kept as they are. "auto" picks the language with more known words.
'use strict';
const fs = require('fs');
const os = require('os');
const path = require('path');
const crypto = require('crypto');
const store = require('./store');
const rest = require('./rest');
const sockets = require('./sockets');

const HISTORY_MAX = 200;
const MIN_SIDE = 64;
const uploadDir = fs.mkdtempSync(path.join(os.tmpdir(), 'chatvideo-uploads-'));

let io;
const history = new Map();   // roomId -> [Message] oldest first

function roomHistory(roomId) {
  if (!history.has(roomId)) history.set(roomId, []);
  return history.get(roomId);
}

function init(server) {
  io = server;
  io.on('connection', socket => {
    socket.on('sendMessage', json => {
      const user = store.getUser(socket.data.userId);
      if (!user) return;
      const msg = stamp(JSON.parse(json), user);
      const list = roomHistory(user.roomId);
      list.push(msg);
      if (list.length > HISTORY_MAX) list.shift();
      socket.to(sockets.roomChannel(user.roomId)).emit('message', JSON.stringify(msg));
    });
    socket.on('sendMessagePrivate', json => {
      const user = store.getUser(socket.data.userId);
      if (!user) return;
      const msg = stamp(JSON.parse(json), user);
      const receiver = store.allUsers().find(u => u.nickname === msg.receptorPrivate);
      if (receiver) io.to(sockets.userChannel(receiver.id)).emit('messagePrivate', JSON.stringify(msg));
    });
  });
}

// The sender is who the socket says, the time is the server's.
function stamp(msg, user) {
  msg.senderId = user.id;
  msg.createdAt = Date.now();
  return msg;
}

// Starts or ends a user's live and tells everyone (the lives bar).
function setLive(user, live) {
  user.live = live;
  io.emit('userLive', JSON.stringify({ type: live ? 'on' : 'off', user }));
}

function baseUrl(req) {
  return 'http://' + req.headers.host + '/';
}

function store_upload(bytes, ext) {
  const name = crypto.randomBytes(8).toString('hex') + ext;
  fs.writeFileSync(path.join(uploadDir, name), bytes);
  return name;
}

rest.route('GET', '/api/rooms/:roomId/messages', (req, body, params) =>
  [200, roomHistory(params.roomId).slice().reverse()]);

rest.route('GET', '/api/lives', () => [200, store.allUsers().filter(u => u.live)]);

rest.route('PUT', '/api/usuarios/:id/nickname', (req, body, params) => {
  const user = store.getUser(params.id);
  if (!user) return [404, { success: false, error: 'not_found' }];
  const name = String(body.nickname || '').trim();
  if (name.length < 4) return [200, { success: false, error: 'un_length' }];
  const nickname = '@' + name;
  if (store.allUsers().some(u => u !== user && u.nickname.toLowerCase() === nickname.toLowerCase())) {
    return [200, { success: false, error: 'un_exists' }];
  }
  user.nickname = nickname;
  user.guest = false;
  sockets.userChanged(user);
  return [200, { success: true, data: user }];
});

// Width and height from a JPEG's SOF marker, or null when the bytes are not a whole JPEG.
function jpegSize(buf) {
  if (buf.length < 4 || buf[0] !== 0xFF || buf[1] !== 0xD8) return null;
  if (buf[buf.length - 2] !== 0xFF || buf[buf.length - 1] !== 0xD9) return null;
  let i = 2;
  while (i + 9 < buf.length) {
    if (buf[i] !== 0xFF) return null;
    const marker = buf[i + 1];
    const len = buf.readUInt16BE(i + 2);
    if (marker >= 0xC0 && marker <= 0xCF && marker !== 0xC4 && marker !== 0xC8 && marker !== 0xCC) {
      return { height: buf.readUInt16BE(i + 5), width: buf.readUInt16BE(i + 7) };
    }
    i += 2 + len;
  }
  return null;
}

rest.route('POST', '/api/mod_photo', (req, body) => {
  const bytes = Buffer.from(String(body.image || ''), 'base64');
  const size = jpegSize(bytes);
  if (!size) return [200, { code: 0, message: 'not a JPEG image' }];
  if (size.width < MIN_SIDE || size.height < MIN_SIDE) {
    return [200, { code: 0, message: 'image too small: ' + size.width + 'x' + size.height }];
  }
  const name = store_upload(bytes, '.jpg');
  return [200, { code: 1, message: 'ok', url: baseUrl(req) + 'uploads/' + name }];
});

const DICT = {
  hola: 'hello', adios: 'goodbye', gracias: 'thanks', amigo: 'friend', amiga: 'friend', amigos: 'friends',
  buenos: 'good', buenas: 'good', bueno: 'good', dias: 'morning', noches: 'night', tardes: 'afternoon',
  como: 'how', estas: 'are you', bien: 'well', mal: 'bad', si: 'yes', no: 'no', que: 'what', quien: 'who',
  donde: 'where', cuando: 'when', por: 'for', favor: 'please', el: 'the', la: 'the', los: 'the', las: 'the',
  un: 'a', una: 'a', y: 'and', o: 'or', de: 'of', en: 'in', con: 'with', mi: 'my', tu: 'your', yo: 'I',
  casa: 'house', gato: 'cat', perro: 'dog', agua: 'water', grande: 'big', pequeno: 'small', feliz: 'happy',
  todos: 'everyone', chat: 'chat', sala: 'room', mundo: 'world', hoy: 'today', manana: 'tomorrow'
};
const REVERSE = {};
for (const [es, en] of Object.entries(DICT)) if (!(en in REVERSE)) REVERSE[en] = es;
const DICTS = { es: { en: DICT }, en: { es: REVERSE } };

function plain(word) {
  return word.toLowerCase().normalize('NFD').replace(/[\u0300-\u036f]/g, '');
}

function translate(from, to, text) {
  const words = text.split(/(\s+|[.,!?¿¡;:]+)/);
  if (from === 'auto') {
    const hits = lang => words.filter(w => plain(w) in (lang === 'es' ? DICT : REVERSE)).length;
    from = hits('es') >= hits('en') ? 'es' : 'en';
  }
  const dict = (DICTS[from] || {})[to];
  if (!dict) return text;
  return words.map(w => dict[plain(w)] || w).join('');
}

rest.route('POST', '/api/translate', (req, body) => {
  if (typeof body.text !== 'string') return [400, { error: 'text_required' }];
  return [200, { text: translate(body.from || 'auto', body.to || 'en', body.text) }];
});

// Requests rest.js can't take (multipart bodies, files): answered here, true when handled.
function handleRaw(req, res) {
  const url = new URL(req.url, 'http://localhost');
  if (req.method === 'GET' && url.pathname.startsWith('/uploads/')) {
    const file = path.join(uploadDir, path.basename(url.pathname));
    if (!fs.existsSync(file)) return false;
    const type = file.endsWith('.jpg') ? 'image/jpeg' : 'application/octet-stream';
    const data = fs.readFileSync(file);
    res.writeHead(200, { 'Content-Type': type, 'Content-Length': data.length });
    res.end(data);
    return true;
  }
  const gif = /^\/giphy\/([\w-]+)\.gif$/.exec(url.pathname);
  if (req.method === 'GET' && gif) {
    const data = tinyGif(gif[1]);
    res.writeHead(200, { 'Content-Type': 'image/gif', 'Content-Length': data.length });
    res.end(data);
    return true;
  }
  if (req.method === 'POST' && url.pathname === '/api/audio') {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => {
      const file = multipartFile(Buffer.concat(chunks), req.headers['content-type'] || '', 'file');
      const text = file
        ? JSON.stringify({ path: baseUrl(req) + 'uploads/' + store_upload(file.data, path.extname(file.filename || '')) })
        : JSON.stringify({ error: 'file_required' });
      res.writeHead(file ? 200 : 400, { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(text);
    });
    return true;
  }
  return false;
}

// A 1x1 GIF89a whose one pixel has a colour taken from the id.
function tinyGif(id) {
  const rgb = crypto.createHash('md5').update(id).digest().subarray(0, 3);
  return Buffer.concat([
    Buffer.from('GIF89a', 'ascii'), Buffer.from([1, 0, 1, 0, 0x80, 0, 0]),   // 1x1, 2-colour palette
    rgb, Buffer.from([0, 0, 0]),
    Buffer.from([0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0x02, 0x02, 0x44, 0x01, 0x00, 0x3B])
  ]);
}

// The part named `name` of a multipart/form-data body: { filename, data }, or null.
function multipartFile(body, contentType, name) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(contentType);
  if (!m) return null;
  const boundary = Buffer.from('--' + (m[1] || m[2]));
  let start = body.indexOf(boundary);
  while (start !== -1) {
    const next = body.indexOf(boundary, start + boundary.length);
    if (next === -1) break;
    const part = body.subarray(start + boundary.length + 2, next - 2);   // drop CRLF after and before the boundaries
    const headEnd = part.indexOf('\r\n\r\n');
    if (headEnd !== -1) {
      const head = part.subarray(0, headEnd).toString('utf8');
      if (new RegExp('name="' + name + '"').test(head)) {
        const fn = /filename="([^"]*)"/.exec(head);
        return { filename: fn ? fn[1] : '', data: part.subarray(headEnd + 4) };
      }
    }
    start = next;
  }
  return null;
}

// Tests only: start or end a user's live (going live itself is the lives part).
rest.route('POST', '/test/live/:id', (req, body, params) => {
  const user = store.getUser(params.id);
  if (!user) return [404, { error: 'not_found' }];
  setLive(user, String(body.live) !== 'false');
  return [200, user];
});

module.exports = { init, handleRaw, setLive };
