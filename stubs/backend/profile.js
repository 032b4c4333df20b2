// Stand-in for the ChatVideo backend's profile side (what the app's PerfilActivity calls through
// api.ChatService): the profile photo (stored here and served from /uploads/), the message colour,
// the allow-calls / allow-PM settings, the support form, and the terms and privacy pages.
// Mutating calls answer Result<Usuario> ({ success, data, error }) and tell the user's clients.
'use strict';
const crypto = require('crypto');
const store = require('./store');
const sockets = require('./sockets');
const { route } = require('./rest');

const uploads = new Map();   // name -> { type, data: Buffer }
const support = [];          // support-form messages, oldest first

const ok = data => [200, { success: true, data }];
const fail = error => [200, { success: false, error }];

// The image type from its first bytes, or null when it is neither JPEG nor PNG.
function imageType(data) {
  if (data.length > 3 && data[0] === 0xff && data[1] === 0xd8 && data[2] === 0xff) return 'image/jpeg';
  if (data.length > 8 && data.subarray(0, 8).equals(Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]))) return 'image/png';
  return null;
}

// The user's own clients and, while online, their room hear of the change.
function changed(user) {
  sockets.userChanged(user);
  if (user.online) sockets.roomUsersEvent(user.roomId, 'update', user);
  return ok(user);
}

// New profile photo: { image: base64 JPEG or PNG }. The user's picURL points at the stored copy, on the
// address the client used to reach this server.
route('POST', '/api/usuarios/:id/foto', (req, body, params) => {
  const user = store.getUser(params.id);
  if (!user) return fail('user_not_found');
  const data = Buffer.from(String(body.image || ''), 'base64');
  const type = imageType(data);
  if (!type) return fail('invalid_pic');
  const name = crypto.randomBytes(8).toString('hex') + (type === 'image/png' ? '.png' : '.jpg');
  uploads.set(name, { type, data });
  user.picURL = 'http://' + req.headers.host + '/uploads/' + name;
  return changed(user);
});

route('GET', '/uploads/:name', (req, body, params) => {
  const file = uploads.get(params.name);
  if (!file) return [404, { error: 'not_found' }];
  return [200, file.data, file.type];
});

// Message colour: { colorMessage: "#RRGGBB" }.
route('POST', '/api/usuarios/:id/color', (req, body, params) => {
  const user = store.getUser(params.id);
  if (!user) return fail('user_not_found');
  if (!/^#[0-9A-Fa-f]{6}$/.test(String(body.colorMessage))) return fail('invalid_color');
  user.colorMessage = body.colorMessage;
  return changed(user);
});

// Settings kept on the user: { allowCalls } and/or { allowPM }, "true" or "false".
route('POST', '/api/usuarios/:id/ajustes', (req, body, params) => {
  const user = store.getUser(params.id);
  if (!user) return fail('user_not_found');
  for (const key of ['allowCalls', 'allowPM']) {
    if (body[key] !== undefined) user[key] = String(body[key]) === 'true';
  }
  return changed(user);
});

// Support form: { userId, email, message }.
route('POST', '/api/soporte', (req, body) => {
  const user = store.getUser(body.userId);
  if (!user) return fail('user_not_found');
  const email = String(body.email || '').trim();
  const message = String(body.message || '').trim();
  if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return fail('invalid_mail');
  if (!message) return fail('empty_message');
  support.push({ userId: user.id, nickname: user.nickname, email, message, date: new Date().toISOString() });
  return [200, { success: true }];
});

const page = (title, text) => [200, Buffer.from('<!doctype html><meta charset="utf-8"><title>' + title
  + '</title><h1>' + title + '</h1><p>' + text + '</p>'), 'text/html; charset=utf-8'];

route('GET', '/terminos', () => page('Términos y condiciones',
  'Debes tener al menos 18 años. Respeta a los demás usuarios; el contenido sexual, violento o ilegal está prohibido.'));
route('GET', '/privacidad', () => page('Política de privacidad',
  'Guardamos tu apodo, tu foto, tu país y tus ajustes para que la app funcione. No los vendemos a nadie.'));

// Tests only: the support messages received so far.
route('GET', '/test/soporte', () => [200, support]);
