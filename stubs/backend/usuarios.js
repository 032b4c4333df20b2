// Stand-in for the ChatVideo backend's user look-ups and moderation (UsuarioRepository, AdministrarViewModel,
// GestionarUsuarioViewModel): search by nickname, find by id, role, verified, silence, report. Every change
// answers Result<Usuario> with the updated user and goes out to the user's own clients (<user id>) and to
// their room (roomUsers "update").
'use strict';
const store = require('./store');
const sockets = require('./sockets');
const { route } = require('./rest');

const ROLES = ['user', 'mod', 'admin'];

// A silence ends by itself once its date has passed.
function current(user) {
  if (user && user.silenciado && user.silencedUntil && Date.parse(user.silencedUntil) <= Date.now()) {
    user.silenciado = false;
    user.silencedUntil = null;
  }
  return user;
}

function changed(user) {
  sockets.userChanged(user);
  if (user.online) sockets.roomUsersEvent(user.roomId, 'update', user);
  return [200, { success: true, data: user }];
}

// The operations on one user (":id"): each finds the user, or answers user_not_found.
function userRoute(path, change) {
  route('POST', '/api/usuarios/:id/' + path, (req, body, params) => {
    const user = current(store.getUser(params.id));
    if (!user) return [200, { success: false, error: 'user_not_found' }];
    const error = change(user, body);
    return error ? [200, { success: false, error }] : changed(user);
  });
}

// Users whose nickname holds the text, ignoring case and "@" (query "nickname"); at most 50.
route('GET', '/api/usuarios/buscar', (req, body, params) => {
  const text = (params.nickname || '').replace(/@/g, '').trim().toLowerCase();
  if (!text) return [200, []];
  const found = store.allUsers().filter(u => u.nickname.replace(/@/g, '').toLowerCase().includes(text));
  return [200, found.slice(0, 50).map(current)];
});

route('GET', '/api/usuarios/:id', (req, body, params) => {
  const user = current(store.getUser(params.id));
  return user ? [200, user] : [404, { error: 'user_not_found' }];
});

userRoute('rol', (user, body) => {
  if (!ROLES.includes(body.rol)) return 'invalid_rol';
  user.rol = body.rol;
});

userRoute('verificado', (user, body) => {
  user.verificado = String(body.verificado) === 'true';
});

// "until": an ISO date in UTC (yyyy-MM-dd'T'HH:mm:ss'Z'), in the future.
userRoute('silenciar', (user, body) => {
  const until = Date.parse(body.until);
  if (isNaN(until) || until <= Date.now()) return 'invalid_date';
  user.silenciado = true;
  user.silencedUntil = new Date(until).toISOString().replace(/\.\d{3}Z$/, 'Z');
});

userRoute('quitarSilenciar', user => {
  user.silenciado = false;
  user.silencedUntil = null;
});

// "reporterId": the user who reports; a user can't report themselves.
userRoute('reportar', (user, body) => {
  if (!store.getUser(body.reporterId)) return 'user_not_found';
  if (body.reporterId === user.id) return 'self_report';
  user.reportado = true;
  user.reportCount++;
});

userRoute('quitarReporte', user => {
  user.reportado = false;
});

// Tests only: set fields of a user (likes, rol, nickname, live, picURL, verificado, allowCalls; online,
// standing for a client that is connected), as other parts of the backend would.
route('POST', '/test/usuarios/:id', (req, body, params) => {
  const user = store.getUser(params.id);
  if (!user) return [404, { error: 'user_not_found' }];
  for (const key of ['likes', 'rol', 'nickname', 'live', 'picURL', 'verificado', 'online', 'allowCalls']) {
    if (body[key] !== undefined) user[key] = body[key];
  }
  user.guest = user.nickname.startsWith('guest');
  sockets.roomCountChanged(user.roomId);
  return changed(user);
});
